package jp.calverix.danhaku;

public class AccompBox {

	// コレクション
	public static boolean
	ac_c1 = false,
	ac_c5 = false,
	ac_c10 = false,
	ac_c20 = false,
	ac_c30 = false,
	ac_c40 = false,
	ac_c50 = false,
	ac_c60 = false,
	ac_c70 = false,
	// パーフェクト
	ac_s3 = false,
	ac_p5 = false,
	ac_p10 = false,
	ac_p20 = false,
	ac_p30 = false,
	ac_p40 = false,
	ac_p50 = false,
	ac_p60 = false,
	ac_p70 = false,
	ac_s50 = false,
	ac_anchi = false,
	ac_shoken = false;
	
    /**
     * Only ever sets flags to true, so an achievement already earned stays earned.
     */
    public static void checkAccomp(SQManager sqm) {
    	
    	int cc1 = sqm.getClearedStageCount(300);	// ステージクリア数の取得
    	if (cc1 >= 1) { ac_c1 = true; }
    	if (cc1 >= 5) { ac_c5 = true; }
    	if (cc1 >= 10) { ac_c10 = true; }
    	if (cc1 >= 20) { ac_c20 = true; }
    	if (cc1 >= 30) { ac_c30 = true; }
    	if (cc1 >= 40) { ac_c40 = true; }
    	if (cc1 >= 50) { ac_c50 = true; }
    	if (cc1 >= 60) { ac_c60 = true; }
    	if (cc1 >= 70) { ac_c70 = true; }
    	int cc3 = sqm.getClearedStageCount(500);	// ステージクリア数の取得（500）
    	if (cc3 >= 1) { ac_s3 = true; }
    	if (cc3 >= 5) { ac_p5 = true; }
    	if (cc3 >= 10) { ac_p10 = true; }
    	if (cc3 >= 20) { ac_p20 = true; }
    	if (cc3 >= 30) { ac_p30 = true; }
    	if (cc3 >= 40) { ac_p40 = true; }
    	if (cc3 >= 50) { ac_p50 = true; }
    	if (cc3 >= 60) { ac_p60 = true; }
    	if (cc3 >= 70) { ac_p70 = true; }

    	// cc1 is overwritten below, so the cc1 thresholds must be checked before this point.
    	int cc2 = sqm.getClearedStageCount(400);	// ステージクリア数の取得（400）
    	// The counts are nested, so the subtractions split them into exclusive bands worth 1, 2
    	// and 3 stars. Example: 10, 6 and 4 give 4 + 2 + 4 = 10 stages and 4*1 + 2*2 + 4*3 = 20
    	// stars.
    	cc1 = cc1 - cc2;
    	cc2 = cc2 - cc3;
    	int stars = cc3 * 3 + cc2 * 2 + cc1;
    	if (stars >= 50) { ac_s50 = true; }
    	if (sqm.clearShoken()) { ac_shoken = true; }
    }
}
