/*
 * Activity-scoped holder for the accounts to offer in the selector and the account the user picked
 * from it.
 */
package com.philips.dictation.speechlive.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import login.entity.User

class AccountSelectViewModel : ViewModel() {

    val accounts = MutableLiveData<List<User>>()

    val accountSelected = MutableLiveData<User>()

}
