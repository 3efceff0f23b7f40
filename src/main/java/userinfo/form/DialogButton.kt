package userinfo.form

/** A button of a dialog the JS core asks for: its name and the script run when it is picked. */
class DialogButton(val name: String?, val script: String?)
