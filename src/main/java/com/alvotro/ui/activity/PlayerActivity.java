/*
 * Uses WebContentActivity unchanged, under the PlayerActivity name.
 */
package com.alvotro.ui.activity;

import com.alvotro.vcloud.ui.activity.WebContentActivity;

public class PlayerActivity extends WebContentActivity {
}
