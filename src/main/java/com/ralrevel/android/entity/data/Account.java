package com.ralrevel.android.entity.data;

/**
 * Account block of the login result (LoginUserInfo.account); no fields are read from it yet.
 */
public class Account {
}
