/*
 * Keeps app-wide state in static fields that screens share: template strings, the list of order
 * items, the current item index and the operation kind.
 */
package com.pridato.mobdes;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

public class ApplicationRepository extends Application {

	// Переменные, которые будем использовать в других классах
	
	public static String shablons_profil = "";
	public static String shablons_podokon = "";
	public static String shablons_sliv = "";
	public static String shablons_out_otkos = "";
	public static String shablons_in_otkos = "";
	public static ArrayList<Cdoc_acc_cnt> arr_doc_acc_cnt;
	public static int id_izd = 0;
	public static int vid_oper = 0;	// Вид операции
	
	private static ApplicationRepository instance;
	
	public ApplicationRepository()
	{
		instance = this;
	}
	
	/**
	 * Returns the instance saved by the constructor, so it is null until the application object is
	 * created.
	 */
	public static Context getContext(){
		return instance;
	}

}
