/*
 * Hosts a secure keypad screen and hands its encrypted result back to whoever started it. onCreate
 * builds an option Intent, tags four views with defaultValue and registers this activity as their
 * touch listener. It then passes those views and the binding's layouts to one lazily created
 * TransKeyCtrl and assigns itself as that controller's resultCallback and inputListener. done
 * copies the cipher text, secure key and length it receives into a result Intent and closes the
 * screen. Touching the edit field or the preview resets the keypad and shows it again.
 */
package com.nl.emergency.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.nl.emergency.R
import com.quarira.transkey.TransKeyActivity
import com.quarira.transkey.TransKeyCtrl
import databinding.RaonKeyboardBinding
import app.keypad.InputListener
import keypad.TransKeyListener
import app.util4.AppHelper

class RaonKeyboardActivity: AppCompatActivity(), View.OnTouchListener, TransKeyListener, InputListener {

    lateinit var mBinding: RaonKeyboardBinding
    private val tag = "RaonKeyboardActivity"
    private val containerId = R.id.main

    companion object {
        /**
         * Tag value that marks a view as enabled: onCreate gives every registered view this tag,
         * and onTouch resets the keypad only when the touched view's tag equals it.
         */
        const val defaultValue: Int = 0
    }


    /**
     * Created on first access with this activity as its argument, so every getController call
     * returns the same controller instance.
     */
    private val controllerHolder by lazy { TransKeyCtrl(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.raonkeyboaed)

        /** add View  */
        try {
            // 옵션 설정
            val intent = this.createIntent()

            val conView: ViewGroup = findViewById(containerId)
            val mEdit = conView.findViewById<EditText>(R.id.kbd_edit_text)
            mEdit.setOnTouchListener(this)
            mEdit.tag = defaultValue
            val layoutPreview = conView.findViewById<HorizontalScrollView>(R.id.layout_preview)
            layoutPreview.setOnTouchListener(this)
            layoutPreview.tag = defaultValue

            val mList = conView.findViewById<LinearLayout>(R.id.list)
            mList.setOnTouchListener(this)
            mList.tag = defaultValue
            val mMagnifier = conView.findViewById<ImageButton>(R.id.magnifier)
            mMagnifier.setOnTouchListener(this)
            mMagnifier.tag = defaultValue
            getController().init(intent, mBinding.frameLayout, mEdit, layoutPreview, mList, mMagnifier, mBinding.relativeLayout)

            // Inside run the controller is the receiver, so this.context is the controller's
            // context, the same one onTouch uses when it saves the flag after a reset.
            getController().run {
                animateFlag = true
                AppHelper.saveFlag(this.context, true)
            }

            // The activity implements both listener interfaces, so it is assigned to both
            // controller fields.
            getController().resultCallback = this

            getController().inputListener = this

        } catch (e: Exception) {
        }
    }


    private fun getController(): TransKeyCtrl {
        return controllerHolder
    }


    /**
     * The mTK_ extras carry the keypad type, input type, label, hint and crypt type, and the
     * numeric codes are passed as they stand.
     */
    private fun createIntent(): Intent {
        val intent = Intent(this, TransKeyActivity::class.java)
        intent.putExtra("mTK_keypadType", 5)
        intent.putExtra("mTK_inputType", 3)
        intent.putExtra("mTK_label", "암호입력 32자")
        intent.putExtra("mTK_setHint", "텍스트입력 32자 입력하세요")
        intent.putExtra("mTK_cryptType", 1)
        return intent
    }

    /**
     * Falls back to 0 when the length extra is missing. The cipher text is read from
     * mTK_cipherDataEx but written back under mTK_cipherData, so callers must read that second
     * key; RESULT_OK is set before finish.
     */
    override fun done(data: Intent) {

        val getCipherData = data.getStringExtra("mTK_cipherDataEx")
        val getSecureKey = data.getByteArrayExtra("mTK_secureKey")
        val getDataLength = data.getIntExtra("mTK_dataLength", 0)

        val log = "cipher - ${getCipherData} / lenght - ${getDataLength}"


        Log.d(tag, log)

        val intent = Intent()
        intent.putExtra("mTK_cipherData", getCipherData)
        intent.putExtra("mTK_secureKey", getSecureKey)
        intent.putExtra("mTK_dataLength", getDataLength)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    /**
     * input and cancel ignore their arguments, so a cancel sets no result here.
     */
    override fun input(key: Int) {
    }

    override fun cancel(data: Intent?) {
    }

    /**
     * Reacts only to ACTION_DOWN on the ids in the when list; the list and magnifier are
     * registered in onCreate but match no branch. Returning false leaves the event unconsumed, so
     * the touched view still handles it normally.
     */
    override fun onTouch(v: View?, even: MotionEvent?): Boolean {
        if (even != null) {
            if (even.action === MotionEvent.ACTION_DOWN) {
                val id = v?.id
                val disabled = v?.tag as Int
                when (id) {
                    R.id.input_area, R.id.layout_preview, R.id.kbd_edit_text -> if (disabled == defaultValue) {
                        // The keypad view is cleared and the cursor hidden, and the last key view
                        // is removed only when settings show a cursor. The input is cleared and
                        // finishWithResult(0, null) runs before focus returns to the edit field,
                        // so reshowKeypad(5) reopens the keypad on it.
                        getController().clearKeypadView()

                        getController().isCursorShow = false
                        if (getController().settings.showCursor) {
                            TransKeyCtrl.removeLastKeyView(getController().keyContainer)
                        }
                        getController().clearInput()
                        getController().finishWithResult(0, null)
                        AppHelper.saveFlag(getController().context, true)
                        //get focus
                        val conView: ViewGroup = findViewById(containerId)
                        val mEdit = conView.findViewById<EditText>(R.id.kbd_edit_text)
                        mEdit.requestFocus()
                        getController().reshowKeypad(5)
                    }
                } //end switch
            }
        }

        return false
    }

}
