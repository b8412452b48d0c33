/*
 * Contract for challenge flows exposing queued error messages and text messages, and dismissing a
 * screen.
 */
package com.eldato.android.controller;

import android.app.Activity;

import app.dialog.client.ErrorMessage2;

import java.util.List;

public interface Challenge {

    List<ErrorMessage2> getChallenges();

    List<String> getMessages();

    void dismiss( Activity activity );

}
