package com.renrafen.announce.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The flags are fixed as static fields, so every activity that uses this class gets the same
 * status bar style.
 */
public class StatusBarUtil {
    //if false, the status bar icons are switched to dark color (android 6.0)
    private static boolean useStatusBarColor=false;

    //is using the status color as the theme (android 5.0)
    private static boolean useThemestatusBarColor=true;

    /**
     * Draws content behind the status bar and, if view is given, pushes it down by the status bar
     * height so it sits below the bar.
     */
    public static void setStatusBar(Activity activity, View view){
        //lay out the content behind the status bar (android 5.0)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            View decorView=activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if(useThemestatusBarColor){
                activity.getWindow().setStatusBarColor(Color.WHITE); //set the status bar background color white
            }else{
               activity.getWindow().setStatusBarColor(Color.TRANSPARENT); //set the status bar background color transparent
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WindowManager.LayoutParams localLayoutParams=activity.getWindow().getAttributes();
            // On 4.4, content is only made translucent under the status bar, and no bar color is
            // set.
            localLayoutParams.flags=(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|localLayoutParams.flags);
        }

        //set the status bar icon color is black or white(dark or light)(android6.0)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(!useStatusBarColor){ //set the status bar icon color dark when is not using the status color
                View decorView=activity.getWindow().getDecorView();
                // setSystemUiVisibility replaces the whole flag set. On 6.0+ only these two flags
                // remain, and the earlier LAYOUT_STABLE is dropped.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        //calculate the top margin for empty placeholder
        if(view!=null){
            int result=0;
            // If the system dimension is not found, the id is 0 and the top margin becomes 0.
            int resourceId=activity.getResources().getIdentifier("status_bar_height","dimen","android");
            if(resourceId>0){
                result=activity.getResources().getDimensionPixelSize(resourceId);
            }
            // The view's layout params must be MarginLayoutParams, or this cast throws.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.topMargin=result;
            view.setLayoutParams(layoutParams);
        }
    }

    public static void setStatusBarIconColor(Activity activity){
        //set the status bar icon is black color
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            View decorView=activity.getWindow().getDecorView();
            // This replaces all system UI flags with just the light-bar flag, so any earlier
            // fullscreen layout flags are cleared.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

}
