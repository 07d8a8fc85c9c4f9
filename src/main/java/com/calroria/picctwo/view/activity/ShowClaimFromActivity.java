/*
 * Full-screen viewer for a claim-form image whose address arrives in the URL intent extra. The
 * image is loaded into the view at startup; the download button runs DownLoadImageService on a new
 * thread and shows a toast when it reports a saved path, while cancel just closes the screen. The
 * failure and bitmap callbacks do nothing, so only a path result gives feedback.
 */
package com.calroria.picctwo.view.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.calroria.picctwo.R;
import com.calroria.picctwo.utils.DownLoadImageService;
import com.calroria.picctwo.utils.ImageLoadUtil;

public class ShowClaimFromActivity extends BaseActivity {
    /**
     * Intent extra key; callers must put the image address under it.
     */
    public static final String URL = "url";
    private ImageView mClaimFormImg;
    private String mUrl;
    private Button mDownLoad;
    private Button mCancle;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_claimform;
    }

    @Override
    public void initView() {
        super.initView();
        // getStringExtra returns null when the extra is missing, and that null goes on to both the
        // loader and the download.
        mUrl = getIntent().getStringExtra(URL);
        mClaimFormImg = findViewByIds(R.id.claim_form);
        mDownLoad = findViewByIds(R.id.download);
        mDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               downLoadImageFile(mUrl);
            }
        });
        mCancle = findViewByIds(R.id.cancle);
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageLoadUtil.loadImageUrL(this, mUrl, mClaimFormImg);
    }



    public void downLoadImageFile(String url){
        DownLoadImageService service = new DownLoadImageService(getApplicationContext(), url, new DownLoadImageService.ImageDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(String path) {
                // The service runs on its own thread, so the toast is posted back to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShowClaimFromActivity.this, "图片、保存成功！", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onDownLoadSuccess(Bitmap bitmap) {
            }

            @Override
            public void onDownLoadFailed() {

            }
        });
        // Each tap starts a new thread, so repeated taps run separate downloads side by side.
        new Thread(service).start();
    }

    @Override
    protected boolean isNeedTitleBar() {
        return false;
    }

    /**
     * 设置为全屏样式
     */
    @Override
    public void isFullScreen() {
        super.isFullScreen();
        // Android accepts requestWindowFeature only before the content view is set and throws
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


}
