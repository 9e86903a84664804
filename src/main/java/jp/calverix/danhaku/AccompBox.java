/*
 * Unlocks achievements from stage results. checkAccomp reads from SQManager how many stages were
 * cleared at three score levels, sets each flag whose threshold the count reaches, and sets
 * ac_shoken when clearShoken returns true. The flags are static and are only ever set to true
 * here, so a later call with lower counts keeps earlier unlocks.
 */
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
	
    public static void checkAccomp(SQManager sqm) {
    	
    	int cleared = sqm.getClearedStageCount(MenuAct.CLEARSCORE);	// ステージクリア数の取得
    	if (cleared >= 1) { ac_c1 = true; }
    	if (cleared >= 5) { ac_c5 = true; }
    	if (cleared >= 10) { ac_c10 = true; }
    	if (cleared >= 20) { ac_c20 = true; }
    	if (cleared >= 30) { ac_c30 = true; }
    	if (cleared >= 40) { ac_c40 = true; }
    	if (cleared >= 50) { ac_c50 = true; }
    	if (cleared >= 60) { ac_c60 = true; }
    	if (cleared >= 70) { ac_c70 = true; }
    	int perfect = sqm.getClearedStageCount(MenuAct.MAXSCORE);	// ステージクリア数の取得（500）
    	if (perfect >= 1) { ac_s3 = true; }
    	if (perfect >= 5) { ac_p5 = true; }
    	if (perfect >= 10) { ac_p10 = true; }
    	if (perfect >= 20) { ac_p20 = true; }
    	if (perfect >= 30) { ac_p30 = true; }
    	if (perfect >= 40) { ac_p40 = true; }
    	if (perfect >= 50) { ac_p50 = true; }
    	if (perfect >= 60) { ac_p60 = true; }
    	if (perfect >= 70) { ac_p70 = true; }

    	// cleared is overwritten below, so its thresholds must be checked before this point.
    	int good = sqm.getClearedStageCount(MenuAct.GOODSCORE);	// ステージクリア数の取得（400）
    	// Splits the nested counts into separate groups so each stage is counted once: 3 stars if
    	// perfect, 2 if good, 1 if only cleared. For example, cleared 20, good 12 and perfect 5
    	// give 8 and 7, then 15 + 14 + 8 = 37.
    	cleared = cleared - good;
    	good = good - perfect;
    	int stars = perfect * 3 + good * 2 + cleared;
    	if (stars >= 50) { ac_s50 = true; }
    	if (sqm.clearShoken()) { ac_shoken = true; }
    }
}
