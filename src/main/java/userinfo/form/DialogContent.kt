package userinfo.form

/** A dialog the JS core asks for. */
class DialogContent(val title: String?, val message: String?, val buttons: List<DialogButton>?)
