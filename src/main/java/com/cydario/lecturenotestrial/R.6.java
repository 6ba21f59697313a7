package com.cydario.lecturenotestrial;

public final class R {

	 public static final class id {
	    public static final int notebookcontent_layer_text_layer_above_layer_1=0x7f050772;
		public static final int notebookcontent_layer_text_layer_above_layer_2=0x7f050773;
		public static final int notebookcontent_layer_text_layer_above_layer_3=0x7f050774;
		public static final int notebookcontent_layer_text_layer_below_layer_1=0x7f050775;
		
		public static final int notebookcontent_layer_work_in_layer=0x7f050776;
		public static final int notebookcontent_layer_work_in_layer_1=0x7f050777;
		public static final int notebookcontent_layer_work_in_layer_2=0x7f050778;
		public static final int notebookcontent_layer_work_in_layer_3=0x7f050779;
		
		public static final int notebookcontent_mergelayers_1_2_1_2=0x7f05077a;
		public static final int notebookcontent_mergelayers_1_2_2_1=0x7f05077b;
		public static final int notebookcontent_mergelayers_1_3_1_3=0x7f05077c;
		public static final int notebookcontent_mergelayers_1_3_3_1=0x7f05077d;
		public static final int notebookcontent_mergelayers_2_3_2_3=0x7f05077e;
		public static final int notebookcontent_mergelayers_2_3_3_2=0x7f05077f;
		
		public static final int notebookcontent_mergelayerspage_1_2_1_2=0x7f050780;
		public static final int notebookcontent_mergelayerspage_1_2_2_1=0x7f050781;
		public static final int notebookcontent_mergelayerspage_1_3_1_3=0x7f050782;
		public static final int notebookcontent_mergelayerspage_1_3_3_1=0x7f050783;
		public static final int notebookcontent_mergelayerspage_2_3_2_3=0x7f050784;
		public static final int notebookcontent_mergelayerspage_2_3_3_2=0x7f050785;
		
		public static final int notebookcontent_microphone=0x7f050786;
		
		public static final int notebookcontent_multiplepages_child=0x7f050787;
		public static final int notebookcontent_multiplepages_pages=0x7f050788;
		public static final int notebookcontent_multiplepages_pages_value=0x7f050789;
		public static final int notebookcontent_multiplepages_parent=0x7f05078a;
		
		public static final int notebookcontent_nonstandardclipboards_popupmenu_delete=0x7f05078b;
		public static final int notebookcontent_nonstandardclipboards_popupmenu_delete_confirmation=0x7f05078c;
		public static final int notebookcontent_nonstandardclipboards_popupmenu_paste=0x7f05078d;
		public static final int notebookcontent_notebook_content_view=0x7f05078e;
		public static final int notebookcontent_notebook_index=0x7f05078f;
		public static final int notebookcontent_notebook_overview=0x7f050790;
		public static final int notebookcontent_notebook_replay=0x7f050791;
		public static final int notebookcontent_notebook_video_replay=0x7f050792;
		
		public static final int notebookcontent_overview_popupmenu_go_to_page=0x7f050793;
		
		public static final int notebookcontent_page_backward=0x7f050794;
		public static final int notebookcontent_page_forward=0x7f050795;
		
		public static final int notebookcontent_pencil=0x7f050796;
		public static final int notebookcontent_pencil_black_or_white=0x7f050797;
		public static final int notebookcontent_pencil_black_or_white_fine=0x7f050798;
		public static final int notebookcontent_pencil_black_or_white_medium=0x7f050799;
		public static final int notebookcontent_pencil_black_or_white_thick=0x7f05079a;
		public static final int notebookcontent_pencil_blue=0x7f05079b;
		public static final int notebookcontent_pencil_blue_fine=0x7f05079c;
		public static final int notebookcontent_pencil_blue_medium=0x7f05079d;
		public static final int notebookcontent_pencil_blue_thick=0x7f05079e;
		public static final int notebookcontent_pencil_color=0x7f05079f;
		public static final int notebookcontent_pencil_custom=0x7f0507a0;
		public static final int notebookcontent_pencil_custom_1=0x7f0507a1;
		public static final int notebookcontent_pencil_custom_10=0x7f0507a2;
		public static final int notebookcontent_pencil_custom_11=0x7f0507a3;
		public static final int notebookcontent_pencil_custom_12=0x7f0507a4;
		public static final int notebookcontent_pencil_custom_13=0x7f0507a5;
		public static final int notebookcontent_pencil_custom_14=0x7f0507a6;
		public static final int notebookcontent_pencil_custom_15=0x7f0507a7;
		public static final int notebookcontent_pencil_custom_16=0x7f0507a8;
		public static final int notebookcontent_pencil_custom_17=0x7f0507a9;
		public static final int notebookcontent_pencil_custom_18=0x7f0507aa;
		public static final int notebookcontent_pencil_custom_2=0x7f0507ab;
		public static final int notebookcontent_pencil_custom_3=0x7f0507ac;
		public static final int notebookcontent_pencil_custom_4=0x7f0507ad;
		public static final int notebookcontent_pencil_custom_5=0x7f0507ae;
		public static final int notebookcontent_pencil_custom_6=0x7f0507af;
		public static final int notebookcontent_pencil_custom_7=0x7f0507b0;
		public static final int notebookcontent_pencil_custom_8=0x7f0507b1;
		public static final int notebookcontent_pencil_custom_9=0x7f0507b2;
		public static final int notebookcontent_pencil_custom_pencil_13_to_18=0x7f0507b3;
		public static final int notebookcontent_pencil_custom_pencil_1_to_6=0x7f0507b4;
		public static final int notebookcontent_pencil_custom_pencil_7_to_12=0x7f0507b5;
		public static final int notebookcontent_pencil_custom_settings=0x7f0507b6;
		public static final int notebookcontent_pencil_disable_scroll_and_zoom=0x7f0507b7;
		public static final int notebookcontent_pencil_disable_scroll_and_zoom_checkbox=0x7f0507b8;
		public static final int notebookcontent_pencil_disable_scroll_and_zoom_divider=0x7f0507b9;
		public static final int notebookcontent_pencil_fine=0x7f0507ba;
		public static final int notebookcontent_pencil_green=0x7f0507bb;
		public static final int notebookcontent_pencil_green_fine=0x7f0507bc;
		public static final int notebookcontent_pencil_green_medium=0x7f0507bd;
		public static final int notebookcontent_pencil_green_thick=0x7f0507be;
		public static final int notebookcontent_pencil_hide_inputzone=0x7f0507bf;
		public static final int notebookcontent_pencil_hide_inputzone_divider=0x7f0507c0;
		public static final int notebookcontent_pencil_hide_safezone=0x7f0507c1;
		public static final int notebookcontent_pencil_hide_safezone_divider=0x7f0507c2;
		public static final int notebookcontent_pencil_hide_toolbox=0x7f0507c3;
		public static final int notebookcontent_pencil_hide_toolbox_divider=0x7f0507c4;
		public static final int notebookcontent_pencil_linewidth=0x7f0507c5;
		public static final int notebookcontent_pencil_medium=0x7f0507c6;
		public static final int notebookcontent_pencil_pick_color=0x7f0507c7;
		public static final int notebookcontent_pencil_pick_color_divider=0x7f0507c8;
		public static final int notebookcontent_pencil_pick_complementary_color=0x7f0507c9;
		public static final int notebookcontent_pencil_pick_complementary_color_divider=0x7f0507ca;
		public static final int notebookcontent_pencil_red=0x7f0507cb;
		public static final int notebookcontent_pencil_red_fine=0x7f0507cc;
		public static final int notebookcontent_pencil_red_medium=0x7f0507cd;
		public static final int notebookcontent_pencil_red_thick=0x7f0507ce;
		public static final int notebookcontent_pencil_show_inputzone=0x7f0507cf;
		public static final int notebookcontent_pencil_show_inputzone_divider=0x7f0507d0;
		public static final int notebookcontent_pencil_show_safezone=0x7f0507d1;
		public static final int notebookcontent_pencil_show_safezone_divider=0x7f0507d2;
		public static final int notebookcontent_pencil_show_toolbox=0x7f0507d3;
		public static final int notebookcontent_pencil_show_toolbox_divider=0x7f0507d4;
		public static final int notebookcontent_pencil_standard_pencil=0x7f0507d5;
		public static final int notebookcontent_pencil_thick=0x7f0507d6;
		
		public static final int notebookcontent_photo_camera=0x7f0507d7;
		public static final int notebookcontent_plus=0x7f0507d8;
		
		public static final int notebookcontent_pointer=0x7f0507d9;
		public static final int notebookcontent_presentation=0x7f0507da;
		
		public static final int notebookcontent_redo=0x7f0507db;
		public static final int notebookcontent_replayrecording_listview=0x7f0507dc;
		public static final int notebookcontent_selection_format=0x7f0507dd;
		public static final int notebookcontent_settings=0x7f0507de;
		
		public static final int notebookcontent_share=0x7f0507df;
		public static final int notebookcontent_share_layer=0x7f0507e0;
		public static final int notebookcontent_share_notebook=0x7f0507e1;
		public static final int notebookcontent_share_notebook_pdf=0x7f0507e2;
		public static final int notebookcontent_share_page=0x7f0507e3;
		public static final int notebookcontent_share_page_jpeg=0x7f0507e4;
		public static final int notebookcontent_share_page_pdf=0x7f0507e5;
		public static final int notebookcontent_share_selection=0x7f0507e6;
		public static final int notebookcontent_share_text_layer=0x7f0507e7;
		
		public static final int notebookcontent_speaker=0x7f0507e8;
		public static final int notebookcontent_surface_view=0x7f0507e9;
		
		public static final int notebookcontent_text_color_black_or_white=0x7f0507ea;
		public static final int notebookcontent_text_color_blue=0x7f0507eb;
		public static final int notebookcontent_text_color_custom1=0x7f0507ec;
		public static final int notebookcontent_text_color_custom10=0x7f0507ed;
		public static final int notebookcontent_text_color_custom11=0x7f0507ee;
		public static final int notebookcontent_text_color_custom12=0x7f0507ef;
		public static final int notebookcontent_text_color_custom13=0x7f0507f0;
		public static final int notebookcontent_text_color_custom14=0x7f0507f1;
		public static final int notebookcontent_text_color_custom15=0x7f0507f2;
		public static final int notebookcontent_text_color_custom16=0x7f0507f3;
		public static final int notebookcontent_text_color_custom17=0x7f0507f4;
		public static final int notebookcontent_text_color_custom18=0x7f0507f5;
		public static final int notebookcontent_text_color_custom2=0x7f0507f6;
		public static final int notebookcontent_text_color_custom3=0x7f0507f7;
		public static final int notebookcontent_text_color_custom4=0x7f0507f8;
		public static final int notebookcontent_text_color_custom5=0x7f0507f9;
		public static final int notebookcontent_text_color_custom6=0x7f0507fa;
		public static final int notebookcontent_text_color_custom7=0x7f0507fb;
		public static final int notebookcontent_text_color_custom8=0x7f0507fc;
		public static final int notebookcontent_text_color_custom9=0x7f0507fd;
		public static final int notebookcontent_text_color_extra1=0x7f0507fe;
		public static final int notebookcontent_text_color_extra2=0x7f0507ff;
		public static final int notebookcontent_text_color_green=0x7f050800;
		public static final int notebookcontent_text_color_red=0x7f050801;
		
		public static final int notebookcontent_text_popup_addaskeywords=0x7f050802;
		public static final int notebookcontent_text_popup_addaskeywords_checkbox=0x7f050803;
		public static final int notebookcontent_text_popup_bold=0x7f050804;
		public static final int notebookcontent_text_popup_color=0x7f050805;
		public static final int notebookcontent_text_popup_default_family=0x7f050806;
		public static final int notebookcontent_text_popup_default_style=0x7f050807;
		public static final int notebookcontent_text_popup_italic=0x7f050808;
		public static final int notebookcontent_text_popup_larger=0x7f050809;
		public static final int notebookcontent_text_popup_lrm=0x7f05080a;
		public static final int notebookcontent_text_popup_lrm_divider=0x7f05080b;
		public static final int notebookcontent_text_popup_monospace=0x7f05080c;
		public static final int notebookcontent_text_popup_normal=0x7f05080d;
		public static final int notebookcontent_text_popup_rlm=0x7f05080e;
		public static final int notebookcontent_text_popup_rlm_divider=0x7f05080f;
		public static final int notebookcontent_text_popup_sans_serif=0x7f050810;
		public static final int notebookcontent_text_popup_serif=0x7f050811;
		public static final int notebookcontent_text_popup_size=0x7f050812;
		public static final int notebookcontent_text_popup_smaller=0x7f050813;
		public static final int notebookcontent_text_popup_subscript=0x7f050814;
		public static final int notebookcontent_text_popup_superscript=0x7f050815;
		public static final int notebookcontent_text_popup_time_stamp=0x7f050816;
		public static final int notebookcontent_text_popup_underline=0x7f050817;
		
		public static final int notebookcontent_textsize_child=0x7f050818;
		public static final int notebookcontent_textsize_parent=0x7f050819;
		public static final int notebookcontent_textsize_size=0x7f05081a;
		public static final int notebookcontent_textsize_size_value=0x7f05081b;
		
		public static final int notebookcontent_undo=0x7f05081c;
		public static final int notebookcontent_video_camera=0x7f05081d;
		public static final int notebookcontent_widget_page=0x7f05081e;
		public static final int notebookcontent_zoom=0x7f05081f;
		public static final int notebookcontent_zoom_fifth=0x7f050820;
		public static final int notebookcontent_zoom_first=0x7f050821;
		public static final int notebookcontent_zoom_fourth=0x7f050822;
		public static final int notebookcontent_zoom_second=0x7f050823;
		public static final int notebookcontent_zoom_sixth=0x7f050824;
		public static final int notebookcontent_zoom_third=0x7f050825;
		public static final int notebookcontent_zoom_zoomed=0x7f050826;
		public static final int notebookcontent_zoomed=0x7f050827;
		
		public static final int notebookcontentsearch_backward=0x7f050828;
		public static final int notebookcontentsearch_done=0x7f050829;
		public static final int notebookcontentsearch_forward=0x7f05082a;
		public static final int notebookcontentsearch_result=0x7f05082b;
		public static final int notebookcontentsearch_text=0x7f05082c;
		
		public static final int notebookcover_display_first_page=0x7f05082d;
		public static final int notebookcover_display_first_page_hide_label=0x7f05082e;
		
		public static final int notebookcover_image=0x7f05082f;
		public static final int notebookcover_image_hide_label=0x7f050830;
		public static final int notebookcover_image_show_skeuomorphic=0x7f050831;
		
		public static final int notebookcover_import_image=0x7f050832;
		
		public static final int notebookcover_paste_image=0x7f050833;
		
		public static final int notebookcover_replace_image=0x7f050834;
		public static final int notebookcover_select_image=0x7f050835;
		
		public static final int notebookcover_unicolor=0x7f050836;
		public static final int notebookcover_unicolor_display_first_page=0x7f050837;
		
		public static final int notebookcover_use_template_image=0x7f050838;
		
		public static final int notebookindex_about=0x7f050839;
		
		public static final int notebookindex_apppopup_back=0x7f05083a;
		public static final int notebookindex_apppopup_folder=0x7f05083b;
		public static final int notebookindex_apppopup_folder1=0x7f05083c;
		public static final int notebookindex_apppopup_folder2=0x7f05083d;
		public static final int notebookindex_apppopup_notebook1=0x7f05083e;
		public static final int notebookindex_apppopup_notebook2=0x7f05083f;
		public static final int notebookindex_apppopup_notebook3=0x7f050840;
		public static final int notebookindex_apppopup_notebook4=0x7f050841;
		public static final int notebookindex_apppopup_notebook5=0x7f050842;
		public static final int notebookindex_apppopup_notebook6=0x7f050843;
		public static final int notebookindex_apppopup_notebookcontent=0x7f050844;
		public static final int notebookindex_apppopup_notebookoverview=0x7f050845;
		public static final int notebookindex_apppopup_notebookreplay=0x7f050846;
		public static final int notebookindex_apppopup_notebooksboard=0x7f050847;
		public static final int notebookindex_apppopup_notebookvideoreplay=0x7f050848;
		public static final int notebookindex_apppopup_path=0x7f050849;
		
		public static final int notebookindex_find_on_page=0x7f05084a;
		public static final int notebookindex_general_settings=0x7f05084b;
		public static final int notebookindex_help=0x7f05084c;
		public static final int notebookindex_progress=0x7f05084d;
		public static final int notebookindex_webview=0x7f05084e;
		
		public static final int notebookoverview_about=0x7f05084f;
		
		public static final int notebookoverview_apppopup_back=0x7f050850;
		public static final int notebookoverview_apppopup_folder=0x7f050851;
		public static final int notebookoverview_apppopup_folder1=0x7f050852;
		public static final int notebookoverview_apppopup_folder2=0x7f050853;
		public static final int notebookoverview_apppopup_notebook1=0x7f050854;
		public static final int notebookoverview_apppopup_notebook2=0x7f050855;
		public static final int notebookoverview_apppopup_notebook3=0x7f050856;
		public static final int notebookoverview_apppopup_notebook4=0x7f050857;
		public static final int notebookoverview_apppopup_notebook5=0x7f050858;
		public static final int notebookoverview_apppopup_notebook6=0x7f050859;
		public static final int notebookoverview_apppopup_notebookcontent=0x7f05085a;
		public static final int notebookoverview_apppopup_notebookindex=0x7f05085b;
		public static final int notebookoverview_apppopup_notebookreplay=0x7f05085c;
		public static final int notebookoverview_apppopup_notebooksboard=0x7f05085d;
		public static final int notebookoverview_apppopup_notebookvideoreplay=0x7f05085e;
		public static final int notebookoverview_apppopup_path=0x7f05085f;
		
		public static final int notebookoverview_copy_tagged_to_clipboard=0x7f050860;
		public static final int notebookoverview_copy_tagged_to_notebook=0x7f050861;
		
		public static final int notebookoverview_export_tagged_to_evernote=0x7f050862;
		public static final int notebookoverview_export_tagged_to_general=0x7f050863;
		public static final int notebookoverview_export_tagged_to_onenote=0x7f050864;
		public static final int notebookoverview_export_tagged_to_pdf=0x7f050865;
		
		public static final int notebookoverview_export_to_evernote=0x7f050866;
		public static final int notebookoverview_export_to_general=0x7f050867;
		public static final int notebookoverview_export_to_onenote=0x7f050868;
		public static final int notebookoverview_export_to_pdf=0x7f050869;
		
		public static final int notebookoverview_general_settings=0x7f05086a;
		public static final int notebookoverview_gridview=0x7f05086b;
		public static final int notebookoverview_help=0x7f05086c;
		
		public static final int notebookoverview_import_image_set_as_pages=0x7f05086d;
		
		public static final int notebookoverview_import_pdf_as_pages=0x7f05086e;
		
		public static final int notebookoverview_importimagesetaspageschooselayer_1=0x7f05086f;
		public static final int notebookoverview_importimagesetaspageschooselayer_2=0x7f050870;
		public static final int notebookoverview_importimagesetaspageschooselayer_3=0x7f050871;
		
		public static final int notebookoverview_importpdfaspageschooselayer_1=0x7f050872;
		public static final int notebookoverview_importpdfaspageschooselayer_2=0x7f050873;
		public static final int notebookoverview_importpdfaspageschooselayer_3=0x7f050874;
		
		public static final int notebookoverview_paste_from_clipboard=0x7f050875;
		public static final int notebookoverview_plus=0x7f050876;
		public static final int notebookoverview_progress=0x7f050877;
		
		public static final int notebookoverview_share=0x7f050878;
		public static final int notebookoverview_share_share=0x7f050879;
		public static final int notebookoverview_share_share_tagged=0x7f05087a;
		public static final int notebookoverview_share_share_tagged_pdf=0x7f05087b;
		
		public static final int notebookoverview_surface_view=0x7f05087c;
		
		public static final int notebookoverview_tagger=0x7f05087d;
		public static final int notebookoverview_tagger_all=0x7f05087e;
		public static final int notebookoverview_tagger_display_only=0x7f05087f;
		public static final int notebookoverview_tagger_invert=0x7f050880;
		public static final int notebookoverview_tagger_none=0x7f050881;
		
		public static final int notebookoverview_trash=0x7f050882;
		public static final int notebookoverview_trash_delete=0x7f050883;
		public static final int notebookoverview_trash_delete_tagged=0x7f050884;
		
		public static final int notebookoverviewadapter_id=0x7f050885;
		public static final int notebookoverviewadapter_progress=0x7f050886;
		public static final int notebookoverviewadapter_progress_small=0x7f050887;
		public static final int notebookoverviewadapter_view=0x7f050888;
		
		public static final int notebookreplay_about=0x7f050889;
		
		public static final int notebookreplay_apppopup_back=0x7f05088a;
		public static final int notebookreplay_apppopup_folder=0x7f05088b;
		public static final int notebookreplay_apppopup_folder1=0x7f05088c;
		public static final int notebookreplay_apppopup_folder2=0x7f05088d;
		public static final int notebookreplay_apppopup_notebook1=0x7f05088e;
		public static final int notebookreplay_apppopup_notebook2=0x7f05088f;
		public static final int notebookreplay_apppopup_notebook3=0x7f050890;
		public static final int notebookreplay_apppopup_notebook4=0x7f050891;
		public static final int notebookreplay_apppopup_notebook5=0x7f050892;
		public static final int notebookreplay_apppopup_notebook6=0x7f050893;
		public static final int notebookreplay_apppopup_notebookcontent=0x7f050894;
		public static final int notebookreplay_apppopup_notebookindex=0x7f050895;
		public static final int notebookreplay_apppopup_notebookoverview=0x7f050896;
		public static final int notebookreplay_apppopup_notebooksboard=0x7f050897;
		public static final int notebookreplay_apppopup_notebookvideoreplay=0x7f050898;
		public static final int notebookreplay_apppopup_path=0x7f050899;
		
		public static final int notebookreplay_auto_scroll=0x7f05089a;
		public static final int notebookreplay_combine_recordings=0x7f05089b;
		public static final int notebookreplay_fit=0x7f05089c;
		public static final int notebookreplay_fit_height=0x7f05089d;
		public static final int notebookreplay_fit_width=0x7f05089e;
		
		public static final int notebookreplay_general_settings=0x7f05089f;
		public static final int notebookreplay_help=0x7f0508a0;
		public static final int notebookreplay_notebook_content_view=0x7f0508a1;
		public static final int notebookreplay_notebook_recordings_view=0x7f0508a2;
		public static final int notebookreplay_notebook_split_view=0x7f0508a3;
		public static final int notebookreplay_pause=0x7f0508a4;
		public static final int notebookreplay_renamerecording_name=0x7f0508a5;
		public static final int notebookreplay_replay=0x7f0508a6;
		public static final int notebookreplay_search_recordings=0x7f0508a7;
		public static final int notebookreplay_search_recordings_for_page=0x7f0508a8;
		public static final int notebookreplay_share=0x7f0508a9;
		public static final int notebookreplay_surface_view=0x7f0508aa;
		
		public static final int notebookreplay_trash=0x7f0508ab;
		public static final int notebookreplay_zoomed=0x7f0508ac;
		
		public static final int notebooksboard_about=0x7f0508ad;
		
		public static final int notebooksboard_allorchangednotebooks_all=0x7f0508ae;
		public static final int notebooksboard_allorchangednotebooks_changed=0x7f0508af;
		
		public static final int notebooksboard_apppopup_back=0x7f0508b0;
		public static final int notebooksboard_apppopup_closeall=0x7f0508b1;
		public static final int notebooksboard_apppopup_folder1=0x7f0508b2;
		public static final int notebooksboard_apppopup_folder2=0x7f0508b3;
		public static final int notebooksboard_apppopup_notebook1=0x7f0508b4;
		public static final int notebooksboard_apppopup_notebook2=0x7f0508b5;
		public static final int notebooksboard_apppopup_notebook3=0x7f0508b6;
		public static final int notebooksboard_apppopup_notebook4=0x7f0508b7;
		public static final int notebooksboard_apppopup_notebook5=0x7f0508b8;
		public static final int notebooksboard_apppopup_notebook6=0x7f0508b9;
		public static final int notebooksboard_apppopup_notebook7=0x7f0508ba;
	
		public static final int notebooksboard_apppopup_notebooksboard=0x7f0508bb;
		public static final int notebooksboard_apppopup_openall=0x7f0508bc;
		
		public static final int notebooksboard_backup_board=0x7f0508bd;

	 }
	
}
