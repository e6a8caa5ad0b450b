/*
 * Shows a two-button prompt for getting a helper package. Cancel closes the dialog, and confirm
 * hands a fixed download address to whatever activity handles ACTION_VIEW, then closes it.
 * initViews looks the buttons up by resource name and initData attaches their listeners, so
 * initData relies on those fields already being set. A second, in-app path downloads a package
 * with FinalHttp into the app cache directory and offers a retry prompt on failure. After a
 * successful download it waits one second, then launches the system installer on the file.
 */
package com.torvenix.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;

import com.torvenix.sdk.dialog2.BaseDialog;
import com.torvenix.sdk.utils.ResourceUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.IOException;

public class DownloadDialog extends BaseDialog {
  private Button cancelButton;
  private Button confirmButton;

  private String tag;
  public DownloadDialog(Context context, String tag) {
    super(context);
    this.tag = tag;
    // The layout is resolved by name at runtime through ResourceUtils rather than through an R
    // constant, so a renamed layout fails only when the dialog is built.
    setContentView(ResourceUtils.getLayoutResource("bm_dialog_down_bm"));
  }

  @Override
  protected void initEvents() {

  }

  @Override
  protected void initData() {
    // Both listeners dereference the button fields, which are null until initViews has run.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The download itself happens in the browser or other ACTION_VIEW handler, outside this
        // app and without the progress and install steps below.
        Uri content_url = Uri.parse("https://dl.download-host.example/files/helper.apk");
        intent.setData(content_url);
        context.startActivity(intent);
        dismiss();
      }
    });
  }

  @Override
  protected void initViews() {
    cancelButton = findViewById(ResourceUtils.getIdResource("btn_dialog_down_bm_cancel"));
    confirmButton = findViewById(ResourceUtils.getIdResource("btn_dialog_down_bm_confirm"));
  }

  private void downloadApk(final String url) {
    FinalHttp finalHttp = new FinalHttp();
    // The target is a fixed file name in the cache directory, so every download writes to the same
    // path.
    finalHttp.download(url, getContext().getCacheDir().getAbsolutePath() + "/modifier.apk", false, new AjaxCallBack<File>() {
      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        showRetryPrompt(url);
      }

      @Override
      public void onLoading(long count, long current) {
        // Multiplying before dividing keeps integer precision in long arithmetic: 512 of 2048
        // bytes gives 51200 / 2048 = 25.
        int rate = (int) ((current * 100) / count);
        updateProgress(rate);
      }

      @Override
      public void onSuccess(final File file) {
        super.onSuccess(file);
        // View.postDelayed runs installApk on the UI thread one second after success.
        confirmButton.postDelayed(new Runnable() {
          @Override
          public void run() {
            installApk(file);
          }
        }, 1000);
      }
    });
  }

  private void updateProgress(float percent) {

  }

  private void showRetryPrompt(final String url) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle("提示");
    builder.setMessage("下载失败，是否重新下载？");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // A retry that fails again reaches showRetryPrompt once more, so the prompt repeats until
        // the user picks cancel.
        downloadApk(url);
      }
    });

    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.show();
  }

  private void installApk(File file) {
    // Mode 644 makes the cached file readable by the installer's process when a file URI is used.
    // The process is started but not waited for.
    String[] chmodCommand = {"chmod", "644", file.getAbsolutePath()};
    ProcessBuilder builder = new ProcessBuilder(chmodCommand);
    try {
      builder.start();
    } catch (IOException e) {
      // 修改权限失败时仍继续尝试安装
    }
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Without this read grant the installer could not open the content URI built on Android 7.0
    // and later.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Uri data;
    // 判断版本大于等于7.0
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // File URIs in intents throw FileUriExposedException from 7.0 on. The authority must match a
      // FileProvider declared in the manifest whose paths cover the cache directory.
      data = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".FileProvider",file);
    } else {// 正常操作
      data= Uri.fromFile(file);
    }

    // This MIME type routes the intent to the package installer.
    intent.setDataAndType(data, "application/vnd.android.package-archive");
    getContext().startActivity(intent);
  }
}
