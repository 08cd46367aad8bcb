package com.pridato.mobdes;

import android.graphics.Bitmap;

/**
 * One entry of ApplicationRepository.arr_doc_acc_cnt. ordno defaults to 0 and every other field is
 * null until set.
 */
public class Cdoc_acc_cnt {
	public int ordno = 0;
	public String prim; // Наименование составных частей комплектация по цвету
	public String profil_name; // Название скачиваемого файла с профилем
	public String image_name; // Название скачиваемого файла с фурнитурой
	public String sliv_name; // Название скачиваемого файла с отливом
	public String podok_name; // Название скачиваемого файла Подоконника
	public String in_otkos_name; // Название скачиваемого файла внутр. откоса
	public String out_otkos_name; // Название скачиваемого файла наруж. откоса
	public Bitmap bm;
}
