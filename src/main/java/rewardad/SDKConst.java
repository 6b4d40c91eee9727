/*
 * Holds the advert, play-report and config endpoint URLs as shared string constants.
 */
package rewardad;

public class SDKConst {

    public static final String advert_api = "https://ads.example/api/advert";
    public static final String advert_play_report_api = "https://ads.example/api/advert_play_report";
    public static final String advert_config_api = "https://ads.example/api/advert_config";
}
