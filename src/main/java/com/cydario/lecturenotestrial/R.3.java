package com.cydario.lecturenotestrial;

public final class R {

	public static final class id {
		public static final int changequicknotebook_path_change = 0x7f050075;
        public static final int changequicknotebook_pattern_color_picker_text = 0x7f05007d;
        public static final int changequicknotebook_pattern_color_picker_text_red = 0x7f050080;
        public static final int changequicknotebook_pattern_color_picker_text_green = 0x7f05007f;
        public static final int changequicknotebook_pattern_color_picker_text_blue = 0x7f05007e;
        public static final int changequicknotebook_pattern_color_picker_red = 0x7f05007b;
        public static final int changequicknotebook_pattern_color_picker = 0x7f050078;
        public static final int changequicknotebook_pattern_color_picker_green = 0x7f05007a;
        public static final int changequicknotebook_pattern_color_picker_blue = 0x7f050079;
        public static final int changequicknotebook_pattern_color_picker_rgb = 0x7f05007c;
        public static final int changequicknotebook_path_line = 0x7f050076;
        public static final int changequicknotebook_path_text = 0x7f050077;

        public static final int customdrawingtool_parent = 0x7f0500d7;
        public static final int customdrawingtool_child = 0x7f050084;
        public static final int customdrawingtool_comment = 0x7f050085;
        public static final int customdrawingtool_minus = 0x7f050086;
        public static final int customdrawingtool_plus = 0x7f0500d8;
        public static final int general_about = 0x7f0501a2;
        public static final int general_apppopup_back = 0x7f0501a3;
        public static final int general_apppopup_folder = 0x7f0501a4;
        public static final int general_apppopup_folder1 = 0x7f0501a5;
        public static final int general_apppopup_folder2 = 0x7f0501a6;
        public static final int general_apppopup_notebooksboard = 0x7f0501a7;
        public static final int general_general_settings = 0x7f0501a8;
        public static final int generalmenu_1 = 0x7f0501aa;
        public static final int generalmenu_10 = 0x7f0501ab;
        public static final int generalmenu_11 = 0x7f0501ac;
        public static final int generalmenu_12 = 0x7f0501ad;
        public static final int generalmenu_13 = 0x7f0501ae;
        public static final int generalmenu_14 = 0x7f0501af;
        public static final int generalmenu_15 = 0x7f0501b0;
        public static final int generalmenu_16 = 0x7f0501b1;
        public static final int generalmenu_17 = 0x7f0501b2;
        public static final int generalmenu_18 = 0x7f0501b3;
        public static final int generalmenu_19 = 0x7f0501b4;
        public static final int generalmenu_2 = 0x7f0501b5;
        public static final int generalmenu_20 = 0x7f0501b6;
        public static final int generalmenu_21 = 0x7f0501b7;
        public static final int generalmenu_22 = 0x7f0501b8;
        public static final int generalmenu_23 = 0x7f0501b9;
        public static final int generalmenu_24 = 0x7f0501ba;
        public static final int generalmenu_25 = 0x7f0501bb;
        public static final int generalmenu_26 = 0x7f0501bc;
        public static final int generalmenu_27 = 0x7f0501bd;
        public static final int generalmenu_28 = 0x7f0501be;
        public static final int generalmenu_29 = 0x7f0501bf;
        public static final int generalmenu_3 = 0x7f0501c0;
        public static final int generalmenu_30 = 0x7f0501c1;
        public static final int generalmenu_4 = 0x7f0501c2;
        public static final int generalmenu_5 = 0x7f0501c3;
        public static final int generalmenu_6 = 0x7f0501c4;
        public static final int generalmenu_7 = 0x7f0501c5;
        public static final int generalmenu_8 = 0x7f0501c6;
        public static final int generalmenu_9 = 0x7f0501c7;
        public static final int generalmenu_checkable_1 = 0x7f0501c8;
        public static final int generalmenu_checkable_divider_1 = 0x7f0501c9;
        public static final int generalmenu_checkbox_1 = 0x7f0501ca;
        public static final int generalmenu_divider_1 = 0x7f0501cb;
        public static final int generalmenu_divider_10 = 0x7f0501cc;
        public static final int generalmenu_divider_11 = 0x7f0501cd;
        public static final int generalmenu_divider_12 = 0x7f0501ce;
        public static final int generalmenu_divider_13 = 0x7f0501cf;
        public static final int generalmenu_divider_14 = 0x7f0501d0;
        public static final int generalmenu_divider_15 = 0x7f0501d1;
        public static final int generalmenu_divider_16 = 0x7f0501d2;
        public static final int generalmenu_divider_17 = 0x7f0501d3;
        public static final int generalmenu_divider_18 = 0x7f0501d4;
        public static final int generalmenu_divider_19 = 0x7f0501d5;
        public static final int generalmenu_divider_2 = 0x7f0501d6;
        public static final int generalmenu_divider_20 = 0x7f0501d7;
        public static final int generalmenu_divider_21 = 0x7f0501d8;
        public static final int generalmenu_divider_22 = 0x7f0501d9;
        public static final int generalmenu_divider_23 = 0x7f0501da;
        public static final int generalmenu_divider_24 = 0x7f0501db;
        public static final int generalmenu_divider_25 = 0x7f0501dc;
        public static final int generalmenu_divider_26 = 0x7f0501dd;
        public static final int generalmenu_divider_27 = 0x7f0501de;
        public static final int generalmenu_divider_28 = 0x7f0501df;
        public static final int generalmenu_divider_29 = 0x7f0501e0;
        public static final int generalmenu_divider_3 = 0x7f0501e1;
        public static final int generalmenu_divider_4 = 0x7f0501e2;
        public static final int generalmenu_divider_5 = 0x7f0501e3;
        public static final int generalmenu_divider_6 = 0x7f0501e4;
        public static final int generalmenu_divider_7 = 0x7f0501e5;
        public static final int generalmenu_divider_8 = 0x7f0501e6;
        public static final int generalmenu_divider_9 = 0x7f0501e7;

		public static final int general_help = 0x7f0501a9;
        public static final int help_general_settings = 0x7f0501ea;
        public static final int help_about = 0x7f0501e8;
        public static final int help_find_on_page = 0x7f0501e9;

        public static final int custompencil_layer = 0x7f0500ed;
        public static final int custompencil_name = 0x7f0500f4;
        public static final int custompencil_iseraser = 0x7f0500ec;
        public static final int custompencil_doesnotdrawover = 0x7f0500ea;
        public static final int custompencil_pressuresensitive = 0x7f050110;
        public static final int custompencil_velocitysensitive = 0x7f050145;
        public static final int custompencil_flatend = 0x7f0500eb;
        public static final int custompencil_softness = 0x7f050143;
        public static final int custompencil_cancel = 0x7f0500db;
        public static final int custompencil_change = 0x7f0500dc;
        public static final int custompencil_layer_1 = 0x7f0500ee;
        public static final int custompencil_layer_2 = 0x7f0500ef;
        public static final int custompencil_layer_3 = 0x7f0500f0;
        public static final int custompencil_recentcolors = 0x7f050111;
        public static final int custompencil_recentcolors1 = 0x7f050112;
        public static final int custompencil_recentcolors2 = 0x7f05011d;
        public static final int custompencil_recentcolors3 = 0x7f050128;
        public static final int custompencil_recentcolors4 = 0x7f050133;
        public static final int custompencil_recentcolors5 = 0x7f05013d;
        public static final int custompencil_recentcolors6 = 0x7f05013e;
        public static final int custompencil_recentcolors7 = 0x7f05013f;
        public static final int custompencil_recentcolors8 = 0x7f050140;
        public static final int custompencil_recentcolors9 = 0x7f050141;
        public static final int custompencil_recentcolors10 = 0x7f050113;
        public static final int custompencil_recentcolors11 = 0x7f050114;
        public static final int custompencil_recentcolors12 = 0x7f050115;
        public static final int custompencil_recentcolors13 = 0x7f050116;
        public static final int custompencil_recentcolors14 = 0x7f050117;
        public static final int custompencil_recentcolors15 = 0x7f050118;
        public static final int custompencil_recentcolors16 = 0x7f050119;
        public static final int custompencil_recentcolors17 = 0x7f05011a;
        public static final int custompencil_recentcolors18 = 0x7f05011b;
        public static final int custompencil_recentcolors19 = 0x7f05011c;
        public static final int custompencil_recentcolors20 = 0x7f05011e;
        public static final int custompencil_recentcolors21 = 0x7f05011f;
        public static final int custompencil_recentcolors22 = 0x7f050120;
        public static final int custompencil_recentcolors23 = 0x7f050121;
        public static final int custompencil_recentcolors24 = 0x7f050122;
        public static final int custompencil_recentcolors25 = 0x7f050123;
        public static final int custompencil_recentcolors26 = 0x7f050124;
        public static final int custompencil_recentcolors27 = 0x7f050125;
        public static final int custompencil_recentcolors28 = 0x7f050126;
        public static final int custompencil_recentcolors29 = 0x7f050127;
        public static final int custompencil_recentcolors30 = 0x7f050129;
        public static final int custompencil_recentcolors31 = 0x7f05012a;
        public static final int custompencil_recentcolors32 = 0x7f05012b;
        public static final int custompencil_recentcolors33 = 0x7f05012c;
        public static final int custompencil_recentcolors34 = 0x7f05012d;
        public static final int custompencil_recentcolors35 = 0x7f05012e;
        public static final int custompencil_recentcolors36 = 0x7f05012f;
        public static final int custompencil_recentcolors37 = 0x7f050130;
        public static final int custompencil_recentcolors38 = 0x7f050131;
        public static final int custompencil_recentcolors39 = 0x7f050132;
        public static final int custompencil_recentcolors40 = 0x7f050134;
        public static final int custompencil_recentcolors41 = 0x7f050135;
        public static final int custompencil_recentcolors42 = 0x7f050136;
        public static final int custompencil_recentcolors43 = 0x7f050137;
        public static final int custompencil_recentcolors44 = 0x7f050138;
        public static final int custompencil_recentcolors45 = 0x7f050139;
        public static final int custompencil_recentcolors46 = 0x7f05013a;
        public static final int custompencil_recentcolors47 = 0x7f05013b;
        public static final int custompencil_recentcolors48 = 0x7f05013c;
        public static final int custompencil_linewidth = 0x7f0500f1;
        public static final int custompencil_alpha = 0x7f0500d9;
        public static final int custompencil_alpha_text = 0x7f0500da;
        public static final int custompencilprime_color_picker = 0x7f050148;

		public static final int custompencilprime_color_picker_hue = 0x7f05014b;
        public static final int custompencilprime_color_picker_saturation = 0x7f05014e;
        public static final int custompencilprime_color_picker_value = 0x7f05014f;
        public static final int custompencilprime_color_picker_red = 0x7f05014c;
        public static final int custompencilprime_color_picker_green = 0x7f05014a;
        public static final int custompencilprime_color_picker_blue = 0x7f050149;
        public static final int custompencilprime_color_picker_rgb = 0x7f05014d;
        public static final int custompencilprime_layer = 0x7f05015e;

		public static final int foldercover_image = 0x7f050199;

		public static final int foldercover_select_image = 0x7f05019f;
        public static final int foldercover_unicolor = 0x7f0501a0;

		public static final int foldercover_use_template_image = 0x7f0501a1;
        public static final int foldercover_replace_image = 0x7f05019e;
        public static final int foldercover_import_image = 0x7f05019c;
        public static final int foldercover_paste_image = 0x7f05019d;
        public static final int custompencilprime_direction = 0x7f050158;
        public static final int foldercover_image_show_skeuomorphic = 0x7f05019b;
        public static final int foldercover_image_hide_label = 0x7f05019a;
        public static final int customdrawingtool_parameter1 = 0x7f050087;

		public static final int customdrawingtool_parameter2 = 0x7f0500b3;

		public static final int customdrawingtool_parameter3 = 0x7f0500bb;

		public static final int customdrawingtool_parameter4 = 0x7f0500bf;

		public static final int customdrawingtool_parameter5 = 0x7f0500c3;

		public static final int customdrawingtool_parameter6 = 0x7f0500c7;

		public static final int customdrawingtool_parameter7 = 0x7f0500cb;

		public static final int customdrawingtool_parameter8 = 0x7f0500cf;

		public static final int customdrawingtool_parameter9 = 0x7f0500d3;

		public static final int customdrawingtool_parameter10 = 0x7f050088;

		public static final int customdrawingtool_parameter11 = 0x7f05008c;

		public static final int customdrawingtool_parameter12 = 0x7f050090;

		public static final int customdrawingtool_parameter13 = 0x7f050094;

		public static final int customdrawingtool_parameter14 = 0x7f050098;

		public static final int customdrawingtool_parameter15 = 0x7f05009c;

		public static final int customdrawingtool_parameter16 = 0x7f0500a0;

		public static final int customdrawingtool_parameter17 = 0x7f0500a4;

		public static final int customdrawingtool_parameter18 = 0x7f0500a8;

		public static final int customdrawingtool_parameter19 = 0x7f0500ac;

		public static final int customdrawingtool_parameter20 = 0x7f0500b4;
        public static final int customdrawingtool_parameter1_edittext = 0x7f0500b0;

		public static final int customdrawingtool_parameter2_edittext = 0x7f0500b8;

		public static final int customdrawingtool_parameter3_edittext = 0x7f0500bc;

		public static final int customdrawingtool_parameter4_edittext = 0x7f0500c0;

		public static final int customdrawingtool_parameter5_edittext = 0x7f0500c4;

		public static final int customdrawingtool_parameter6_edittext = 0x7f0500c8;

		public static final int customdrawingtool_parameter7_edittext = 0x7f0500cc;

		public static final int customdrawingtool_parameter8_edittext = 0x7f0500d0;

		public static final int customdrawingtool_parameter9_edittext = 0x7f0500d4;

		public static final int customdrawingtool_parameter10_edittext = 0x7f050089;

		public static final int customdrawingtool_parameter11_edittext = 0x7f05008d;

		public static final int customdrawingtool_parameter12_edittext = 0x7f050091;

		public static final int customdrawingtool_parameter13_edittext = 0x7f050095;

		public static final int customdrawingtool_parameter14_edittext = 0x7f050099;

		public static final int customdrawingtool_parameter15_edittext = 0x7f05009d;

		public static final int customdrawingtool_parameter16_edittext = 0x7f0500a1;

		public static final int customdrawingtool_parameter17_edittext = 0x7f0500a5;

		public static final int customdrawingtool_parameter18_edittext = 0x7f0500a9;

		public static final int customdrawingtool_parameter19_edittext = 0x7f0500ad;

		public static final int customdrawingtool_parameter20_edittext = 0x7f0500b5;
        public static final int customdrawingtool_parameter1_text = 0x7f0500b1;

		public static final int customdrawingtool_parameter2_text = 0x7f0500b9;

		public static final int customdrawingtool_parameter3_text = 0x7f0500bd;

		public static final int customdrawingtool_parameter4_text = 0x7f0500c1;

		public static final int customdrawingtool_parameter5_text = 0x7f0500c5;

		public static final int customdrawingtool_parameter6_text = 0x7f0500c9;

		public static final int customdrawingtool_parameter7_text = 0x7f0500cd;

		public static final int customdrawingtool_parameter8_text = 0x7f0500d1;

		public static final int customdrawingtool_parameter9_text = 0x7f0500d5;

		public static final int customdrawingtool_parameter10_text = 0x7f05008a;

		public static final int customdrawingtool_parameter11_text = 0x7f05008e;

		public static final int customdrawingtool_parameter12_text = 0x7f050092;

		public static final int customdrawingtool_parameter13_text = 0x7f050096;

		public static final int customdrawingtool_parameter14_text = 0x7f05009a;

		public static final int customdrawingtool_parameter15_text = 0x7f05009e;

		public static final int customdrawingtool_parameter16_text = 0x7f0500a2;

		public static final int customdrawingtool_parameter17_text = 0x7f0500a6;

		public static final int customdrawingtool_parameter18_text = 0x7f0500aa;

		public static final int customdrawingtool_parameter19_text = 0x7f0500ae;

		public static final int customdrawingtool_parameter20_text = 0x7f0500b6;
        public static final int customdrawingtool_parameter1_value = 0x7f0500b2;

		public static final int customdrawingtool_parameter2_value = 0x7f0500ba;

		public static final int customdrawingtool_parameter3_value = 0x7f0500be;

		public static final int customdrawingtool_parameter4_value = 0x7f0500c2;

		public static final int customdrawingtool_parameter5_value = 0x7f0500c6;

		public static final int customdrawingtool_parameter6_value = 0x7f0500ca;

		public static final int customdrawingtool_parameter7_value = 0x7f0500ce;

		public static final int customdrawingtool_parameter8_value = 0x7f0500d2;

		public static final int customdrawingtool_parameter9_value = 0x7f0500d6;

		public static final int customdrawingtool_parameter10_value = 0x7f05008b;

		public static final int customdrawingtool_parameter11_value = 0x7f05008f;

		public static final int customdrawingtool_parameter12_value = 0x7f050093;

		public static final int customdrawingtool_parameter13_value = 0x7f050097;

		public static final int customdrawingtool_parameter14_value = 0x7f05009b;

		public static final int customdrawingtool_parameter15_value = 0x7f05009f;

		public static final int customdrawingtool_parameter16_value = 0x7f0500a3;

		public static final int customdrawingtool_parameter17_value = 0x7f0500a7;

		public static final int customdrawingtool_parameter18_value = 0x7f0500ab;

		public static final int customdrawingtool_parameter19_value = 0x7f0500af;

		public static final int customdrawingtool_parameter20_value = 0x7f0500b7;
        public static final int changequicknotebook_text_layer_standard_settings = 0x7f050083;
        public static final int changequicknotebook_text_layer_custom_settings = 0x7f050082;
        public static final int changequicknotebook_template = 0x7f050081;
        public static final int custompencilprime_alpha = 0x7f050146;

		public static final int custompencilprime_alpha_text = 0x7f050147;
        public static final int custompencilprime_color_text = 0x7f050150;

		public static final int custompencilprime_color_text_hue = 0x7f050153;
        public static final int custompencilprime_color_text_red = 0x7f050154;
        public static final int custompencilprime_color_text_green = 0x7f050152;
        public static final int custompencilprime_color_text_blue = 0x7f050151;
        public static final int custompencilprime_color_text_saturation = 0x7f050155;
        public static final int custompencilprime_color_text_value = 0x7f050156;
        public static final int custompencil_color_text = 0x7f0500e2;
        public static final int custompencil_color_text_red = 0x7f0500e5;
        public static final int custompencil_color_text_green = 0x7f0500e4;
        public static final int custompencil_color_text_blue = 0x7f0500e3;
        public static final int custompencil_linewidth_text = 0x7f0500f2;
        public static final int custompencil_softness_text = 0x7f050144;
        public static final int custompencil_directiondependent = 0x7f0500e9;
        public static final int custompencil_direction = 0x7f0500e7;
        public static final int custompencil_load_from_palette = 0x7f0500f3;
        public static final int custompencil_save_to_palette = 0x7f050142;
        public static final int custompencil_custompencil_view = 0x7f0500e6;
        public static final int custompencilprime_custompencil_view = 0x7f050157;
        public static final int custompencil_direction_view = 0x7f0500e8;
        public static final int custompencilprime_direction_view = 0x7f050159;
        public static final int custompencil_color_picker_red = 0x7f0500e0;
        public static final int custompencil_color_picker = 0x7f0500dd;
        public static final int custompencil_color_picker_green = 0x7f0500df;
        public static final int custompencil_color_picker_blue = 0x7f0500de;
        public static final int custompencil_color_picker_rgb = 0x7f0500e1;
        public static final int custompencilprime_layer_1 = 0x7f05015f;
        public static final int custompencilprime_layer_2 = 0x7f050160;
        public static final int custompencilprime_layer_3 = 0x7f050161;
        public static final int custompencilprime_softness_text = 0x7f050197;
        public static final int custompencilprime_linewidth_text = 0x7f050163;
        public static final int custompencilprime_iseraser = 0x7f05015d;
        public static final int custompencilprime_flatend = 0x7f05015c;
        public static final int custompencilprime_velocitysensitive = 0x7f050198;
        public static final int custompencilprime_softness = 0x7f050196;
        public static final int custompencilprime_directiondependent = 0x7f05015a;
        public static final int custompencilprime_doesnotdrawover = 0x7f05015b;
        public static final int custompencilprime_pressuresensitive = 0x7f050164;
        public static final int custompencilprime_linewidth = 0x7f050162;
        public static final int custompencilprime_recentcolors = 0x7f050165;
        public static final int custompencilprime_recentcolors1 = 0x7f050166;
        public static final int custompencilprime_recentcolors2 = 0x7f050171;
        public static final int custompencilprime_recentcolors3 = 0x7f05017c;
        public static final int custompencilprime_recentcolors4 = 0x7f050187;
        public static final int custompencilprime_recentcolors5 = 0x7f050191;
        public static final int custompencilprime_recentcolors6 = 0x7f050192;
        public static final int custompencilprime_recentcolors7 = 0x7f050193;
        public static final int custompencilprime_recentcolors8 = 0x7f050194;
        public static final int custompencilprime_recentcolors9 = 0x7f050195;
        public static final int custompencilprime_recentcolors10 = 0x7f050167;
        public static final int custompencilprime_recentcolors11 = 0x7f050168;
        public static final int custompencilprime_recentcolors12 = 0x7f050169;
        public static final int custompencilprime_recentcolors13 = 0x7f05016a;
        public static final int custompencilprime_recentcolors14 = 0x7f05016b;
        public static final int custompencilprime_recentcolors15 = 0x7f05016c;
        public static final int custompencilprime_recentcolors16 = 0x7f05016d;
        public static final int custompencilprime_recentcolors17 = 0x7f05016e;
        public static final int custompencilprime_recentcolors18 = 0x7f05016f;
        public static final int custompencilprime_recentcolors19 = 0x7f050170;
        public static final int custompencilprime_recentcolors20 = 0x7f050172;
        public static final int custompencilprime_recentcolors21 = 0x7f050173;
        public static final int custompencilprime_recentcolors22 = 0x7f050174;
        public static final int custompencilprime_recentcolors23 = 0x7f050175;
        public static final int custompencilprime_recentcolors24 = 0x7f050176;
        public static final int custompencilprime_recentcolors25 = 0x7f050177;
        public static final int custompencilprime_recentcolors26 = 0x7f050178;
        public static final int custompencilprime_recentcolors27 = 0x7f050179;
        public static final int custompencilprime_recentcolors28 = 0x7f05017a;
        public static final int custompencilprime_recentcolors29 = 0x7f05017b;
        public static final int custompencilprime_recentcolors30 = 0x7f05017d;
        public static final int custompencilprime_recentcolors31 = 0x7f05017e;
        public static final int custompencilprime_recentcolors32 = 0x7f05017f;
        public static final int custompencilprime_recentcolors33 = 0x7f050180;
        public static final int custompencilprime_recentcolors34 = 0x7f050181;
        public static final int custompencilprime_recentcolors35 = 0x7f050182;
        public static final int custompencilprime_recentcolors36 = 0x7f050183;
        public static final int custompencilprime_recentcolors37 = 0x7f050184;
        public static final int custompencilprime_recentcolors38 = 0x7f050185;
        public static final int custompencilprime_recentcolors39 = 0x7f050186;
        public static final int custompencilprime_recentcolors40 = 0x7f050188;
        public static final int custompencilprime_recentcolors41 = 0x7f050189;
        public static final int custompencilprime_recentcolors42 = 0x7f05018a;
        public static final int custompencilprime_recentcolors43 = 0x7f05018b;
        public static final int custompencilprime_recentcolors44 = 0x7f05018c;
        public static final int custompencilprime_recentcolors45 = 0x7f05018d;
        public static final int custompencilprime_recentcolors46 = 0x7f05018e;
        public static final int custompencilprime_recentcolors47 = 0x7f05018f;
        public static final int custompencilprime_recentcolors48 = 0x7f050190;

		//custom pencils
		public static final int custompencil_pencil_group1 = 0x7f050107;
		public static final int custompencil_pencil1 = 0x7f0500f5;
		public static final int custompencil_pencil2 = 0x7f0500ff;
		public static final int custompencil_pencil3 = 0x7f050100;
		public static final int custompencil_pencil4 = 0x7f050101;
		public static final int custompencil_pencil5 = 0x7f050102;
		public static final int custompencil_pencil6 = 0x7f050103;
		public static final int custompencil_pencil7 = 0x7f050104;
		public static final int custompencil_pencil8 = 0x7f050105;
		public static final int custompencil_pencil9 = 0x7f050106;
		public static final int custompencil_pencil10 = 0x7f0500f6;
		public static final int custompencil_pencil11 = 0x7f0500f7;
		public static final int custompencil_pencil12 = 0x7f0500f8;
		public static final int custompencil_pencil13 = 0x7f0500f9;
		public static final int custompencil_pencil14 = 0x7f0500fa;
		public static final int custompencil_pencil15 = 0x7f0500fb;
		public static final int custompencil_pencil16 = 0x7f0500fc;
		public static final int custompencil_pencil17 = 0x7f0500fd;
		public static final int custompencil_pencil18 = 0x7f0500fe;
		public static final int custompencil_pencil_group2 = 0x7f050108;
		public static final int custompencil_pencil_group3 = 0x7f050109;
		public static final int custompencil_pencil_group4 = 0x7f05010a;
		public static final int custompencil_pencil_group5 = 0x7f05010b;
		public static final int custompencil_pencil_group6 = 0x7f05010c;
		public static final int custompencil_pencil_group7 = 0x7f05010d;
		public static final int custompencil_pencil_group8 = 0x7f05010e;
		public static final int custompencil_pencil_group9 = 0x7f05010f;

	}

}
