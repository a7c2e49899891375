/*
 * Holds two public static collections that every caller reads and can change: a list of sticker
 * drawable resource ids, which stays empty until populateStickers fills it, and a fixed array of
 * font file names.
 */
package app.locale;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.util.ArrayList;

public class StickerResources {
	
	/**
	 * Shared by all callers; its contents match the sticker set only after populateStickers has
	 * run, and nothing here stops other code from adding or removing entries.
	 */
	public  static ArrayList<Integer> stickerIds = new ArrayList<Integer>();

	/**
	 * Fills stickerIds with the 77 sticker drawables in numeric order, so index i holds
	 * sticker_(i+1): index 0 is sticker_1 and index 76 is sticker_77.
	 */
	public static void populateStickers(){
		
		// Clearing first means repeated calls do not pile up duplicates; a second call still
		// leaves 77 entries rather than 154.
		stickerIds.clear();
		
		stickerIds.add(R.drawable.sticker_1);
		stickerIds.add(R.drawable.sticker_2);
		stickerIds.add(R.drawable.sticker_3);
		stickerIds.add(R.drawable.sticker_4);
		stickerIds.add(R.drawable.sticker_5);
		stickerIds.add(R.drawable.sticker_6);
		stickerIds.add(R.drawable.sticker_7);
		stickerIds.add(R.drawable.sticker_8);
		stickerIds.add(R.drawable.sticker_9);

		stickerIds.add(R.drawable.sticker_10);
		stickerIds.add(R.drawable.sticker_11);
		stickerIds.add(R.drawable.sticker_12);
		stickerIds.add(R.drawable.sticker_13);
		stickerIds.add(R.drawable.sticker_14);
		stickerIds.add(R.drawable.sticker_15);
		stickerIds.add(R.drawable.sticker_16);
		stickerIds.add(R.drawable.sticker_17);
		stickerIds.add(R.drawable.sticker_18);

		stickerIds.add(R.drawable.sticker_19);
		stickerIds.add(R.drawable.sticker_20);
		stickerIds.add(R.drawable.sticker_21);
		stickerIds.add(R.drawable.sticker_22);
		stickerIds.add(R.drawable.sticker_23);
		stickerIds.add(R.drawable.sticker_24);
		stickerIds.add(R.drawable.sticker_25);
		stickerIds.add(R.drawable.sticker_26);
		stickerIds.add(R.drawable.sticker_27);

		stickerIds.add(R.drawable.sticker_28);
		stickerIds.add(R.drawable.sticker_29);
		stickerIds.add(R.drawable.sticker_30);
		stickerIds.add(R.drawable.sticker_31);
		stickerIds.add(R.drawable.sticker_32);
		stickerIds.add(R.drawable.sticker_33);
		stickerIds.add(R.drawable.sticker_34);
		stickerIds.add(R.drawable.sticker_35);
		stickerIds.add(R.drawable.sticker_36);

		stickerIds.add(R.drawable.sticker_37);
		stickerIds.add(R.drawable.sticker_38);
		stickerIds.add(R.drawable.sticker_39);
		stickerIds.add(R.drawable.sticker_40);
		stickerIds.add(R.drawable.sticker_41);
		stickerIds.add(R.drawable.sticker_42);
		stickerIds.add(R.drawable.sticker_43);
		stickerIds.add(R.drawable.sticker_44);
		stickerIds.add(R.drawable.sticker_45);

		stickerIds.add(R.drawable.sticker_46);
		stickerIds.add(R.drawable.sticker_47);
		stickerIds.add(R.drawable.sticker_48);
		stickerIds.add(R.drawable.sticker_49);
		stickerIds.add(R.drawable.sticker_50);
		stickerIds.add(R.drawable.sticker_51);
		stickerIds.add(R.drawable.sticker_52);
		stickerIds.add(R.drawable.sticker_53);
		stickerIds.add(R.drawable.sticker_54);

		stickerIds.add(R.drawable.sticker_55);
		stickerIds.add(R.drawable.sticker_56);
		stickerIds.add(R.drawable.sticker_57);
		stickerIds.add(R.drawable.sticker_58);
		stickerIds.add(R.drawable.sticker_59);
		stickerIds.add(R.drawable.sticker_60);
		stickerIds.add(R.drawable.sticker_61);
		stickerIds.add(R.drawable.sticker_62);
		stickerIds.add(R.drawable.sticker_63);

		stickerIds.add(R.drawable.sticker_64);
		stickerIds.add(R.drawable.sticker_65);
		stickerIds.add(R.drawable.sticker_66);
		stickerIds.add(R.drawable.sticker_67);
		stickerIds.add(R.drawable.sticker_68);
		stickerIds.add(R.drawable.sticker_69);
		stickerIds.add(R.drawable.sticker_70);
		stickerIds.add(R.drawable.sticker_71);
		stickerIds.add(R.drawable.sticker_72);

		stickerIds.add(R.drawable.sticker_73);
		stickerIds.add(R.drawable.sticker_74);
		stickerIds.add(R.drawable.sticker_75);
		stickerIds.add(R.drawable.sticker_76);
		// Entries appended after this one get the next indices, which leaves indices 0 to 76
		// unchanged.
		stickerIds.add(R.drawable.sticker_77);


	}
	
	/**
	 * Fourteen font file names, indexed 0 to 13, that mix .ttf and .otf with one upper-case .TTF
	 * extension; unlike stickerIds the array is filled at class initialization and needs no
	 * populate call.
	 */
	public static String[] fontFiles = new String[]{"font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf", "font6.ttf", "font7.otf", 
		"font8.otf", "font9.otf", "font10.ttf", "font11.TTF", "font12.ttf", "font13.ttf", "font14.ttf"};

}
