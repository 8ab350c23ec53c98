// Stand-in for the AdWhirl SDK's banner view (an ad service, not rebuilt here): an empty
// RelativeLayout that keeps its key and max size; it fetches and draws no ad. Never shipped
// in the plug-in's jar.
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
    public interface AdWhirlInterface { void adWhirlGeneric(); }

    private final String key;
    private int maxWidth;
    private int maxHeight;

    public AdWhirlLayout(Activity activity, String key) {
        super(activity);
        this.key = key;
    }

    public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {}
    public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; }
    public void setMaxHeight(int maxHeight) { this.maxHeight = maxHeight; }
    public String getKey() { return key; }
    public int getMaxWidth() { return maxWidth; }
    public int getMaxHeight() { return maxHeight; }
}
