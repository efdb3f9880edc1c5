package jp.co.melneren.rent.app.android.ui.activities;

import q1.CarSearchActivityBase;

/**
 * All behaviour comes from CarSearchActivityBase.
 */
public class G2530_CarSearchActivity extends CarSearchActivityBase {}
