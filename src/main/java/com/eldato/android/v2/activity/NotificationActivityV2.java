/*
 * Empty subclass that reuses NotificationRouterActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.NotificationRouterActivity;

public class NotificationActivityV2 extends NotificationRouterActivity {}
