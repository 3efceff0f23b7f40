/*
 * Holds the user info form's title, title size and footer for display.
 */
package userinfo.form

import seltanex.footer.Footer

class UserInfoForm(val title: String, title_color: String, val titleSize: Int, val footer: Footer)
