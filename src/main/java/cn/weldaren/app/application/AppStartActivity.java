/*
 * Splash screen that waits 800 ms after showing its layout, clears the first-start flag on the
 * very first launch, then opens the product list in every case.
 */
package cn.weldaren.app.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.weldaren.app.R;
import cn.weldaren.app.ui.productList.ProductListActivity;

public class AppStartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
        View v = findViewById(R.id.app_start_view);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToHome();
            }
        }, 800);
    }

    private void navigateToHome(){
        Intent intent = null;
        if (AppContext.isFirstStart()){
            intent = new Intent(this, ProductListActivity.class);
            AppContext.setFirstStart(false);
        }else{
            intent = new Intent(this, ProductListActivity.class);
        }
        intent = new Intent(this, ProductListActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back on the product list
        // does not return here.
        this.finish();
    }
}
