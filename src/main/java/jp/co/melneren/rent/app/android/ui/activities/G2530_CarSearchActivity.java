package jp.co.melneren.rent.app.android.ui.activities;

/**
 * All behaviour comes from G2540_CarSearchAvailableActivity.
 */
public class G2530_CarSearchActivity extends G2540_CarSearchAvailableActivity {}
