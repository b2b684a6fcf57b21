package stone.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.Normalizer;
import java.util.List;

/**
 * @description This class is responsible to give useful methods to help the developer<br>
 * <p><br>
 * **/
public class Utilities {

    /**
     * Static, so every new Utilities replaces it. getDrawable and showToastFromBackground use
     * whichever activity came last.
     */
    static Activity activity;

    public Utilities(Activity activity){
        Utilities.activity = activity;
        userDeviceInfo = new UserDeviceInfo();
    }

    UserDeviceInfo userDeviceInfo;



    public void hideActionBar(AppCompatActivity activity){
        if(activity != null){
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null){
                actionBar.hide();
            }else{
                logErro("actionBar is null");
            }
        }
    }

    public void changeStatusBarColor(AppCompatActivity activity, int colorSelected){
        // setStatusBarColor exists only from API 21, and the window must draw the system bar
        // background for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorSelected);
        }else{
            logErro("SDK_INT < LOLLIPOP");
        }
    }


    public void logErro(String erro){
        Log.e("logErro", erro);
    }


    public Drawable getDrawable(int imageIndex){
        if(userDeviceInfo.isNeededSupport()){
            return activity.getResources().getDrawable(imageIndex);
        }else{
            // The two-argument getDrawable exists only from API 21. A null theme means no theme is
            // applied.
            return activity.getResources().getDrawable(imageIndex, null);
        }
    }



    public void setAdapterToSpinner(Activity activity, List<Spinner> spinner, List<Integer> array){

        // array must have at least as many entries as spinner; entries pair up by index, and each
        // is an array resource id.
        for(int i = 0; i < spinner.size(); i++){
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, array.get(i), android.R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.get(i).setAdapter(adapter);
        }

    }

    /**
     * @param message is a message that should be showed on Toast to user
     * */
    public void showToastFromBackground(final String message){
        try{
            if(activity != null){
                // Toasts must be shown on the UI thread, so this works from background threads.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     *This method should be used to check if the index passed as a
     * parameter is the same of the Developer or not
     * @param userModelIndex should be a valid index of GlobalInformations.getUserModel(userModelIndex).getUserCode()
     * @return true case it's a developer, false otherwise
     * */
    public boolean checkIfdeveloperIsASuperUser(int userModelIndex){
        // False without a session. An index past the end of a non-empty user list throws.
        return GlobalInformations.getUserModel(userModelIndex) != null &&
                GlobalInformations.getUserModel(userModelIndex).getUserCode() == 1908;
    }


    public static class STRINGS{
        public static String normalizeString(String stringToNormalize){
            // NFD splits accented letters into a base letter plus combining marks, and the next
            // step removes the marks, so "ação" becomes "acao". Non-ASCII characters with no ASCII
            // base are removed entirely.
            stringToNormalize =  Normalizer.normalize(stringToNormalize, Normalizer.Form.NFD);
            stringToNormalize = stringToNormalize.replaceAll("[^\\p{ASCII}]", "");
            return stringToNormalize;
        }
    }

    public static class COLORS{

        /**
         * @param percent of the transparency used as a base to create the returned color
         * @param color must be the color used as a base to create the transparent color
         * @return a transparent {@link String} of a color
         * @example {@value color=#DDCCFF, percente=80%} return #CCDDCCFF
         * */
        public static String parseToTransparentColor(int percent, String color){
            // Expects percent in 0..100. 80 gives round(0.8 * 255) = 204 = "CC", so "#DDCCFF"
            // becomes "#CCDDCCFF". The color may be passed with or without '#'.
            String transparentColor = "#";
            transparentColor += parsePercentToHex(percent);
            transparentColor += color.replace("#", "");
            return transparentColor;
        }


        private static String parsePercentToHex(int percent){
            double redPercent = (double) percent / (double) 100;
            int redInt = (int) Math.round(redPercent * (double) 255);
            String redHex = Integer.toHexString(redInt).toUpperCase();
            // Pads to two digits, so 2 gives round(5.1) = 5 = "05". Above 100, more than two
            // digits come out: 101 gives "102".
            redHex = redHex.length() == 1 ? "0" + redHex : redHex;
            return redHex;
        }


    }





}
