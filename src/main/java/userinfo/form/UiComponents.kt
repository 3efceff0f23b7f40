/*
 * Groups the no-ad message with the user info form's display settings.
 */
package userinfo.form

class UiComponents(val noAd: NoAdMessage, val userInfoForm: UserInfoForm)
