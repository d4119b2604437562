/*
 * Shows the consent screen over an animated gradient background. When the accept button is
 * pressed, it records consent in shared preferences, opens MainActivity and closes itself.
 */
package com.belsario.scanbaby.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belsario.scanbaby.R;

public class DisclaimerActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        // Same preferences file and key that MainActivity reads at startup to decide whether to
        // route here.
        SharedPreferences settings = getSharedPreferences("Consent", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.rootLayout);

        // The root layout's background must be an AnimationDrawable or this cast throws; frames
        // fade in over 2500 ms and out over 5000 ms.
        AnimationDrawable animationDrawable = (AnimationDrawable) layout.getBackground();
        animationDrawable.setEnterFadeDuration(2500);
        animationDrawable.setExitFadeDuration(5000);
        animationDrawable.start();

        ((android.widget.Button) findViewById(R.id.accept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putBoolean("Consent", true); // Storing boolean - true/false
                // commit() writes synchronously, so the flag is stored before MainActivity checks
                // it.
                editor.commit();
                startActivity(new Intent(DisclaimerActivity.this, MainActivity.class));
                // Once accepted, back from home does not return to the consent screen.
                finish();
            }
        });
    }
}
