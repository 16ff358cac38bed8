/*
 * Empty activity that SecondaryActivity starts when the backend offers no link.
 */
package com.selledex.play;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
}
