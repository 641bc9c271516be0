/*
 * Groups settings as public fields with defaults: unlock and limits values, a contact email, and
 * ad unit ids with their order and on switches. It also holds an update notice with its minimum
 * version, an online switch and a self-banner list. ok starts at -1, unlike the zero start of the
 * list classes.
 */
package gamma.anime.wallpaper.element;

import java.util.List;

public class EleSettings {

    public int ok = -1;
    public int unlockOn = -1;
    public int unlockCostTime = 30000;
    public int limitsCategory = 0;
    public int limitsSfw = 0;
    public int limitsSketchy = 0;
    public String email = "";
    public int profitBnOrder = 0;
    public String profitBnAdmobApp = "";
    public String profitBnAdmob = "";
    public String profitBnAmazon = "";

    public String profitBnFb = "";
    public int profitBnAdmobOn = 0;

    public int profitBnAmazonOn = 0;
    public int profitBnSelfOn = 0;

    public int profitBnFbOn = 0;
    public int profitBnAmazonRefreshTime = 30000;

    public int profitInterstitialOrder = 0;
    public String profitInterstitialAdmob = "";
    public int profitInterstitialAdmobOn = 0;
    public String profitInterstitialFb = "";
    public int profitInterstitialFbOn = 0;

    /*
     field to control update.
     */
    public String updateMessage;
    public String updatePackage;
    public int updateMinVersion = 0;

    public int appOnline = 0;

    public List<EleSelfBn> selfAdList;
}
