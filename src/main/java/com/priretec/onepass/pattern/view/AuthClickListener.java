/*
 * Click handler bound to one PatternAuthView; every click calls that view's setTimer. The clicked
 * View parameter shadows the field, so the handler reaches the view through this.view.
 */
package com.priretec.onepass.pattern.view;

import android.view.View;

class AuthClickListener  implements View.OnClickListener {


    public AuthClickListener(final PatternAuthView authView) {
        view = authView;

    }

    @Override
    public void onClick(View view) {
        this.view.setTimer();
    }


    final PatternAuthView view;
}
