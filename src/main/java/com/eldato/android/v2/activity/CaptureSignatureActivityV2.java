/*
 * Empty subclass that reuses SignatureActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.SignatureActivity;

public class CaptureSignatureActivityV2 extends SignatureActivity {}
