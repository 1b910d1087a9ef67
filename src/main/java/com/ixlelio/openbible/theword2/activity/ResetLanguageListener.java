/*
 * Selects English as the reading language: it shows the English tick, stores "English" with no
 * language path, and clears the list's row selection. loadBooks in TurnPageActivity reads these
 * same preferences to load the built-in English book.
 */
package com.ixlelio.openbible.theword2.activity;

import static android.content.Context.MODE_PRIVATE;

import android.view.View;

class ResetLanguageListener implements View.OnClickListener {
    final DownActivity activity;

    ResetLanguageListener(DownActivity holder) {
        this.activity = holder;
    }

    @Override
    public void onClick(View v) {
        activity.englishSelectIcon.setVisibility(View.VISIBLE);
        activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_name", "English").commit();
        activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_path", null).commit();
        activity.adapter.setSelectedPosition(-1);
        activity.adapter.notifyDataSetChanged();
    }
}
