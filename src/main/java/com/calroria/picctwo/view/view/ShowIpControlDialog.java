/*
 * Dialog for entering a server IP and port, prefilled from private SharedPreferences and saved
 * back when OK is tapped. The constructor reads the stored values, onCreate puts them into the
 * fields, and the OK handler hands the typed text to the registered callback and then writes both
 * values. Saving happens only when a callback is registered, but the dialog closes either way.
 */
package com.calroria.picctwo.view.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calroria.picctwo.R;

public class ShowIpControlDialog extends Dialog {
    private EditText mIpEditText;
    private EditText mPortEditText;
    private String mRequestIp;
    private String mRequestPort;
    private Button mOnOkClick;
    private onDialogListenerCallBack mListener;

    private static final String IP = "ip";
    private static final String PORT = "port";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public ShowIpControlDialog(Context context){
        super(context, R.style.MyDialog);
        // "ip" serves as both the preferences file name and the key of the stored address; missing
        // values default to empty strings.
        sp = context.getSharedPreferences(IP, android.content.Context.MODE_PRIVATE);
        editor = sp.edit();
        mRequestIp = sp.getString(IP, "");
        mRequestPort = sp.getString(PORT, "");
    }
    public void setOnDialohClickListener(onDialogListenerCallBack listener){
        mListener = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_control);
        // Taps outside are ignored; the dialog closes through OK or, by Dialog default, the back
        // key.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mIpEditText = findViewById(R.id.ip);
        mIpEditText.setText(mRequestIp);
        mPortEditText = findViewById(R.id.port);
        mPortEditText.setText(mRequestPort);
        mOnOkClick = findViewById(R.id.ok);
        mOnOkClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    // The callback gets the text before it is saved; each commit writes
                    // synchronously and returns after the write finishes.
                    mListener.onOkCliclck(mIpEditText.getText().toString(),mPortEditText.getText().toString());
                    editor.putString(IP, mIpEditText.getText().toString()); //保存ip地址
                    editor.commit();
                    editor.putString(PORT, mPortEditText.getText().toString()); //保存 端口
                    editor.commit();
                }
                dismiss();
            }
        });
    }

    public interface onDialogListenerCallBack{
        void onOkCliclck(String ip, String port);
    }
}
