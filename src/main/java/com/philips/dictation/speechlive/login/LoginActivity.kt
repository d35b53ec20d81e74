package com.philips.dictation.speechlive.login

/**
 * Every user of this constant shares the same key, so changing the string changes them all.
 */
const val ACCOUNT_SELECT_FRAGMENT = "login_account_select_fragment"
