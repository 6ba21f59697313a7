package com.cydario.lecturenotestrial;

public final class R {
    public static final class layout {
        public static final int about_layout=

		2131099648;
        public static final int about_small1layout=

		2131099649;
        public static final int about_small2layout=

		2131099650;
        public static final int allorchangednotebooks_layout=

		2131099651;
        public static final int allorchangednotebooks_small1layout=

		2131099652;
        public static final int allorchangednotebooks_small2layout=

		2131099653;
        public static final int appcomponentadapter_layout=

		2131099654;
        public static final int appcomponentadapter_small1layout=

		2131099655;
        public static final int appcomponentadapter_small2layout=

		2131099656;
        public static final int appdirectory_layout=

		2131099657;
        public static final int appdirectory_small1layout=

		2131099658;
        public static final int appdirectory_small2layout=

		2131099659;
        public static final int appdisplayorientation_layout=

		2131099660;
        public static final int appdisplayorientation_small1layout=

		2131099661;
        public static final int appdisplayorientation_small2layout=

		2131099662;
        public static final int autoappendpage_layout=

		2131099663;
        public static final int autoappendpage_small1layout=

		2131099664;
        public static final int autoappendpage_small2layout=

		2131099665;
        public static final int autosavetime_layout=

		2131099666;
        public static final int autosavetime_small1layout=

		2131099667;
        public static final int autosavetime_small2layout=

		2131099668;
        public static final int autoscrollpage_layout=

		2131099669;
        public static final int autoscrollpage_small1layout=

		2131099670;
        public static final int autoscrollpage_small2layout=

		2131099671;
        public static final int backupsettings_layout=

		2131099672;
        public static final int backupsettings_small1layout=

		2131099673;
        public static final int backupsettings_small2layout=

		2131099674;
        public static final int changefolder_layout=

		2131099675;
        public static final int changefolder_small1layout=

		2131099676;
        public static final int changefolder_small2layout=

		2131099677;
        public static final int changefoldermenu_hclayout=

		2131099678;
        public static final int changefoldermenu_icsjblayout=

		2131099679;
        public static final int changefoldermenu_layout=

		2131099680;
        public static final int changenotebook_layout=

		2131099681;
        public static final int changenotebook_small1layout=

		2131099682;
        public static final int changenotebook_small2layout=

		2131099683;
        public static final int changenotebookmenu_hclayout=

		2131099684;
        public static final int changenotebookmenu_icsjblayout=

		2131099685;
        public static final int changenotebookmenu_layout=

		2131099686;
        public static final int changequicknotebook_layout=

		2131099687;
        public static final int changequicknotebook_small1layout=

		2131099688;
        public static final int changequicknotebook_small2layout=

		2131099689;
        public static final int changequicknotebookmenu_hclayout=

		2131099690;
        public static final int changequicknotebookmenu_icsjblayout=

		2131099691;
        public static final int changequicknotebookmenu_layout=

		2131099692;
        public static final int choosepage_layout=

		2131099693;
        public static final int choosepage_small1layout=

		2131099694;
        public static final int choosepage_small2layout=

		2131099695;
        public static final int choosepageset_layout=

		2131099696;
        public static final int choosepageset_small1layout=

		2131099697;
        public static final int choosepageset_small2layout=

		2131099698;
        public static final int customdrawingtool_layout=

		2131099699;
        public static final int customdrawingtool_small1layout=

		2131099700;
        public static final int customdrawingtool_small2layout=

		2131099701;
        public static final int custompencil_layout=

		2131099702;
        public static final int custompencil_small1layout=

		2131099703;
        public static final int custompencil_small2layout=

		2131099704;
        public static final int custompencilmenu_hclayout=

		2131099705;
        public static final int custompencilmenu_icsjblayout=

		2131099706;
        public static final int custompencilmenu_layout=

		2131099707;
        public static final int custompencilprime2_layout=

		2131099708;
        public static final int custompencilprime2_small1layout=

		2131099709;
        public static final int custompencilprime2_small2layout=

		2131099710;
        public static final int custompencilprime_layout=

		2131099711;
        public static final int custompencilprime_small1layout=

		2131099712;
        public static final int custompencilprime_small2layout=

		2131099713;
        public static final int cuttermenu_layout=

		2131099714;
        public static final int cuttermenu_small1layout=

		2131099715;
        public static final int cuttermenu_small2layout=

		2131099716;
        public static final int dialogsize_layout=

		2131099717;
        public static final int dialogsize_small1layout=

		2131099718;
        public static final int dialogsize_small2layout=

		2131099719;
        public static final int directiondependent_layout=

		2131099720;
        public static final int directiondependent_small1layout=

		2131099721;
        public static final int directiondependent_small2layout=

		2131099722;
        public static final int drawingmenu_layout=

		2131099723;
        public static final int drawingmenu_small1layout=

		2131099724;
        public static final int drawingmenu_small2layout=

		2131099725;
        public static final int drawingprimemenu_layout=

		2131099726;
        public static final int drawingprimemenu_small1layout=

		2131099727;
        public static final int drawingprimemenu_small2layout=

		2131099728;
        public static final int edittext_layout=

		2131099729;
        public static final int erasermenu_layout=

		2131099730;
        public static final int erasermenu_small1layout=

		2131099731;
        public static final int erasermenu_small2layout=

		2131099732;
        public static final int exchangelayers_layout=

		2131099733;
        public static final int exchangelayers_small1layout=

		2131099734;
        public static final int exchangelayers_small2layout=

		2131099735;
        public static final int exchangelayerspage_layout=

		2131099736;
        public static final int exchangelayerspage_small1layout=

		2131099737;
        public static final int exchangelayerspage_small2layout=

		2131099738;
        public static final int exportevernote_layout=

		2131099739;
        public static final int exportevernote_small1layout=

		2131099740;
        public static final int exportevernote_small2layout=

		2131099741;
        public static final int exportgeneral_layout=

		2131099742;
        public static final int exportgeneral_small1layout=

		2131099743;
        public static final int exportgeneral_small2layout=

		2131099744;
        public static final int exportonenote_layout=

		2131099745;
        public static final int exportonenote_small1layout=

		2131099746;
        public static final int exportonenote_small2layout=

		2131099747;
        public static final int exportpdf_layout=

		2131099748;
        public static final int exportpdf_small1layout=

		2131099749;
        public static final int exportpdf_small2layout=

		2131099750;
        public static final int fillselection_layout=

		2131099751;
        public static final int fillselection_small1layout=

		2131099752;
        public static final int fillselection_small2layout=

		2131099753;
        public static final int filterinput_layout=

		2131099754;
        public static final int filterinput_small1layout=

		2131099755;
        public static final int filterinput_small2layout=

		2131099756;
        public static final int fixedzoom_layout=

		2131099757;
        public static final int fixedzoom_small1layout=

		2131099758;
        public static final int fixedzoom_small2layout=

		2131099759;
        public static final int foldercover_layout=

		2131099760;
        public static final int foldercover_small1layout=

		2131099761;
        public static final int foldercover_small2layout=

		2131099762;
        public static final int freefloatingpages_layout=

		2131099763;
        public static final int freefloatingpages_small1layout=

		2131099764;
        public static final int freefloatingpages_small2layout=

		2131099765;
        public static final int generalmenu_layout=

		2131099766;
        public static final int generalmenu_small1layout=

		2131099767;
        public static final int generalmenu_small2layout=

		2131099768;
        public static final int gotopage_layout=

		2131099769;
        public static final int gotopage_small1layout=

		2131099770;
        public static final int gotopage_small2layout=

		2131099771;
        public static final int handmenu_layout=

		2131099772;
        public static final int handmenu_small1layout=

		2131099773;
        public static final int handmenu_small2layout=

		2131099774;
        public static final int help_layout=

		2131099775;
        public static final int help_small1layout=

		2131099776;
        public static final int help_small2layout=

		2131099777;
        public static final int heuristicpalmrejection_layout=

		2131099778;
        public static final int heuristicpalmrejection_small1layout=

		2131099779;
        public static final int heuristicpalmrejection_small2layout=

		2131099780;
        public static final int hover_layout=

		2131099781;
        public static final int hover_small1layout=

		2131099782;
        public static final int hover_small2layout=

		2131099783;
        public static final int imagethumbnailadapter_layout=

		2131099784;
        public static final int imagethumbnailadapter_small1layout=

		2131099785;
        public static final int imagethumbnailadapter_small2layout=

		2131099786;
        public static final int importimage_layout=

		2131099787;
        public static final int importimage_small1layout=

		2131099788;
        public static final int importimage_small2layout=

		2131099789;
        public static final int importimageask_layout=

		2131099790;
        public static final int importimageask_small1layout=

		2131099791;
        public static final int importimageask_small2layout=

		2131099792;
        public static final int importimagelayer_layout=

		2131099793;
        public static final int importimagelayer_small1layout=

		2131099794;
        public static final int importimagelayer_small2layout=

		2131099795;
        public static final int importimageset_layout=

		2131099796;
        public static final int importimageset_small1layout=

		2131099797;
        public static final int importimageset_small2layout=

		2131099798;
        public static final int importimagesetaspageschooselayer_layout=

		2131099799;
        public static final int importimagesetaspageschooselayer_small1layout=

		2131099800;
        public static final int importimagesetaspageschooselayer_small2layout=

		2131099801;
        public static final int importpdf_layout=

		2131099802;
        public static final int importpdf_small1layout=

		2131099803;
        public static final int importpdf_small2layout=

		2131099804;
        public static final int importpdfaspageschooselayer_layout=

		2131099805;
        public static final int importpdfaspageschooselayer_small1layout=

		2131099806;
        public static final int importpdfaspageschooselayer_small2layout=

		2131099807;
        public static final int importpdflayer_layout=

		2131099808;
        public static final int importpdflayer_small1layout=

		2131099809;
        public static final int importpdflayer_small2layout=

		2131099810;
        public static final int index_layout=

		2131099811;
        public static final int index_small1layout=

		2131099812;
        public static final int index_small2layout=

		2131099813;
        public static final int indexpage_layout=

		2131099814;
        public static final int indexpage_small1layout=

		2131099815;
        public static final int indexpage_small2layout=

		2131099816;
        public static final int initialmode_layout=

		2131099817;
        public static final int initialmode_small1layout=

		2131099818;
        public static final int initialmode_small2layout=

		2131099819;
        public static final int inputzone_layout=

		2131099820;
        public static final int inputzone_small1layout=

		2131099821;
        public static final int inputzone_small2layout=

		2131099822;
        public static final int javascriptdrawingtool_layout=

		2131099823;
        public static final int javascriptdrawingtool_small1layout=

		2131099824;
        public static final int javascriptdrawingtool_small2layout=

		2131099825;
        public static final int javascriptdrawingtooladapter_layout=

		2131099826;
        public static final int javascriptdrawingtooladapter_small1layout=

		2131099827;
        public static final int javascriptdrawingtooladapter_small2layout=

		2131099828;
        public static final int javascriptdrawingtooleditor_layout=

		2131099829;
        public static final int javascriptdrawingtooleditor_small1layout=

		2131099830;
        public static final int javascriptdrawingtooleditor_small2layout=

		2131099831;
        public static final int javascriptpaperpatternadapter_layout=

		2131099832;
        public static final int javascriptpaperpatternadapter_small1layout=

		2131099833;
        public static final int javascriptpaperpatternadapter_small2layout=

			2131099834;
    }
    public static final class id {
        public static final int notebooksboard_backup_folder=

		2131036350;
        public static final int notebooksboard_board_export_evernote=

		2131036351;
        public static final int notebooksboard_board_export_general=

		2131036352;
        public static final int notebooksboard_board_export_onenote=

		2131036353;
        public static final int notebooksboard_board_export_pdf=

		2131036354;
        public static final int notebooksboard_board_index=

		2131036355;
        public static final int notebooksboard_board_share_pdf=

		2131036356;
        public static final int notebooksboard_change_quick_notebook=

		2131036357;
        public static final int notebooksboard_find_on_notebooks_board=

		2131036358;
        public static final int notebooksboard_folder_export_evernote=

		2131036359;
        public static final int notebooksboard_folder_export_general=

		2131036360;
        public static final int notebooksboard_folder_export_onenote=

		2131036361;
        public static final int notebooksboard_folder_export_pdf=

		2131036362;
        public static final int notebooksboard_folder_index=

		2131036363;
        public static final int notebooksboard_folder_popup_content=

		2131036364;
        public static final int notebooksboard_folder_popup_copy=

		2131036365;
        public static final int notebooksboard_folder_popup_delete=

		2131036366;
        public static final int notebooksboard_folder_popup_duplicate=

		2131036367;
        public static final int notebooksboard_folder_popup_export_evernote=

		2131036368;
        public static final int notebooksboard_folder_popup_export_general=

		2131036369;
        public static final int notebooksboard_folder_popup_export_onenote=

		2131036370;
        public static final int notebooksboard_folder_popup_export_pdf=

		2131036371;
        public static final int notebooksboard_folder_popup_index=

		2131036372;
        public static final int notebooksboard_folder_popup_move=

		2131036373;
        public static final int notebooksboard_folder_popup_settings=

		2131036374;
        public static final int notebooksboard_folder_popup_share=

		2131036375;
        public static final int notebooksboard_folder_popup_share_pdf=

		2131036376;
        public static final int notebooksboard_folder_popup_shortcut=

		2131036377;
        public static final int notebooksboard_folder_settings=

		2131036378;
        public static final int notebooksboard_folder_share_pdf=

		2131036379;
        public static final int notebooksboard_general_settings=

		2131036380;
        public static final int notebooksboard_gridview=

		2131036381;
        public static final int notebooksboard_help=

		2131036382;
        public static final int notebooksboard_import_notebook_or_folder=

		2131036383;
        public static final int notebooksboard_import_pdf_as_new_notebook=

		2131036384;
        public static final int notebooksboard_listview=

		2131036385;
        public static final int notebooksboard_new_folder=

		2131036386;
        public static final int notebooksboard_new_notebook=

		2131036387;
        public static final int notebooksboard_new_quick_notebook=

		2131036388;
        public static final int notebooksboard_notebook_popup_content=

		2131036389;
        public static final int notebooksboard_notebook_popup_copy=

		2131036390;
        public static final int notebooksboard_notebook_popup_delete=

		2131036391;
        public static final int notebooksboard_notebook_popup_duplicate=

		2131036392;
        public static final int notebooksboard_notebook_popup_export_evernote=

		2131036393;
        public static final int notebooksboard_notebook_popup_export_general=

		2131036394;
        public static final int notebooksboard_notebook_popup_export_onenote=

		2131036395;
        public static final int notebooksboard_notebook_popup_export_pdf=

		2131036396;
        public static final int notebooksboard_notebook_popup_index=

		2131036397;
        public static final int notebooksboard_notebook_popup_move=

		2131036398;
        public static final int notebooksboard_notebook_popup_overview=

		2131036399;
        public static final int notebooksboard_notebook_popup_quicknote_shortcut=

		2131036400;
        public static final int notebooksboard_notebook_popup_replay=

		2131036401;
        public static final int notebooksboard_notebook_popup_settings=

		2131036402;
        public static final int notebooksboard_notebook_popup_share=

		2131036403;
        public static final int notebooksboard_notebook_popup_share_pdf=

		2131036404;
        public static final int notebooksboard_notebook_popup_shortcut=

		2131036405;
        public static final int notebooksboard_notebook_popup_video_replay=

		2131036406;
        public static final int notebooksboard_notebook_popup_view_pdf=

		2131036407;
        public static final int notebooksboard_notebook_popup_widget=

		2131036408;
        public static final int notebooksboard_pdfimport_append_pages=

		2131036409;
        public static final int notebooksboard_pdfimport_new_notebook=

		2131036410;
        public static final int notebooksboard_pdfimport_single_page=

		2131036411;
        public static final int notebooksboard_plus=

		2131036412;
        public static final int notebooksboard_restore_board=

		2131036413;
        public static final int notebooksboard_restore_folder=

		2131036414;
        public static final int notebooksboard_share=

		2131036415;
        public static final int notebooksboard_trash=

		2131036416;
        public static final int notebooksboardindex_about=

		2131036417;
        public static final int notebooksboardindex_apppopup_back=

		2131036418;
        public static final int notebooksboardindex_apppopup_folder=

		2131036419;
        public static final int notebooksboardindex_apppopup_folder1=

		2131036420;
        public static final int notebooksboardindex_apppopup_folder2=

		2131036421;
        public static final int notebooksboardindex_apppopup_notebook1=

		2131036422;
        public static final int notebooksboardindex_apppopup_notebook2=

		2131036423;
        public static final int notebooksboardindex_apppopup_notebook3=

		2131036424;
        public static final int notebooksboardindex_apppopup_notebook4=

		2131036425;
        public static final int notebooksboardindex_apppopup_notebook5=

		2131036426;
        public static final int notebooksboardindex_apppopup_notebook6=

		2131036427;
        public static final int notebooksboardindex_apppopup_notebook7=

		2131036428;
        public static final int notebooksboardindex_apppopup_notebooksboard=

		2131036429;
        public static final int notebooksboardindex_find_on_page=

		2131036430;
        public static final int notebooksboardindex_general_settings=

		2131036431;
        public static final int notebooksboardindex_help=

		2131036432;
        public static final int notebooksboardindex_progress=

		2131036433;
        public static final int notebooksboardindex_webview=

		2131036434;
        public static final int notebooksboardnotebookoverview_choosepageset_all=

		2131036435;
        public static final int notebooksboardnotebookoverview_choosepageset_gridview=

		2131036436;
        public static final int notebooksboardnotebookoverview_choosepageset_invertcolors=

		2131036437;
        public static final int notebooksboardnotebookoverview_choosepageset_linearlayout=

		2131036438;
        public static final int notebooksboardnotebookoverview_choosepageset_portrait1=

		2131036439;
        public static final int notebooksboardnotebookoverview_choosepageset_portrait2=

		2131036440;
        public static final int notebooksboardnotebookoverview_choosepageset_subset=

		2131036441;
        public static final int notebooksboardnotebookoverview_choosepageset_subset_value=

		2131036442;
        public static final int notebooksboardnotebookoverview_choosepageset_text=

		2131036443;
        public static final int notebooksboardsearch_listview=

		2131036444;
        public static final int notebooksboardsearch_progress=

		2131036445;
        public static final int notebooksboardsearch_text=

		2131036446;
        public static final int notebooksboardsearchadapter_folder=

		2131036447;
        public static final int notebooksboardsearchadapter_folder_bitmap_cover_view=

		2131036448;
        public static final int notebooksboardsearchadapter_folder_folder_cover_view=

		2131036449;
        public static final int notebooksboardsearchadapter_intent_data_id=

		2131036450;
        public static final int notebooksboardsearchadapter_notebook=

		2131036451;
        public static final int notebooksboardsearchadapter_notebook_bitmap_cover_view=

		2131036452;
        public static final int notebooksboardsearchadapter_notebook_notebook_cover_view=

		2131036453;
        public static final int notebooksboardsearchadapter_text1=

		2131036454;
        public static final int notebooksboardsearchadapter_text2=

		2131036455;
        public static final int notebookvideoreplay_about=

		2131036456;
        public static final int notebookvideoreplay_apppopup_back=

		2131036457;
        public static final int notebookvideoreplay_apppopup_folder=

		2131036458;
        public static final int notebookvideoreplay_apppopup_folder1=

		2131036459;
        public static final int notebookvideoreplay_apppopup_folder2=

		2131036460;
        public static final int notebookvideoreplay_apppopup_notebook1=

		2131036461;
        public static final int notebookvideoreplay_apppopup_notebook2=

		2131036462;
        public static final int notebookvideoreplay_apppopup_notebook3=

		2131036463;
        public static final int notebookvideoreplay_apppopup_notebook4=

		2131036464;
        public static final int notebookvideoreplay_apppopup_notebook5=

		2131036465;
        public static final int notebookvideoreplay_apppopup_notebook6=

		2131036466;
        public static final int notebookvideoreplay_apppopup_notebookcontent=

		2131036467;
        public static final int notebookvideoreplay_apppopup_notebookindex=

		2131036468;
        public static final int notebookvideoreplay_apppopup_notebookoverview=

		2131036469;
        public static final int notebookvideoreplay_apppopup_notebookreplay=

		2131036470;
        public static final int notebookvideoreplay_apppopup_notebooksboard=

		2131036471;
        public static final int notebookvideoreplay_apppopup_path=

		2131036472;
        public static final int notebookvideoreplay_general_settings=

		2131036473;
        public static final int notebookvideoreplay_help=

		2131036474;
        public static final int notebookvideoreplay_notebook_videos_view=

		2131036475;
        public static final int notebookvideoreplay_pause=

		2131036476;
        public static final int notebookvideoreplay_renamevideo_name=

		2131036477;
        public static final int notebookvideoreplay_replay=

		2131036478;
        public static final int notebookvideoreplay_share=

		2131036479;
        public static final int notebookvideoreplay_trash=

		2131036480;
        public static final int notebookwidget_image=

		2131036481;
        public static final int overview_gridview=

		2131036482;
        public static final int pdfthumbnailadapter_progress=

		2131036483;
        public static final int pdfthumbnailadapter_progress_small=

		2131036484;
        public static final int pdfthumbnailadapter_view=

		2131036485;
        public static final int preferencesearch_text=

		2131036486;
        public static final int recordingadapter_name=

		2131036487;
        public static final int recordingadapter_slider=

		2131036488;
        public static final int recordingadapter_status=

		2131036489;
        public static final int recordingadapter_time=

		2131036490;
        public static final int recordingadaptermenuitem_linearlayout=

		2131036491;
        public static final int textlayerprime_alpha=

		2131036492;
        public static final int textlayerprime_alpha_text=

		2131036493;
        public static final int textlayerprime_bold=

		2131036494;
        public static final int textlayerprime_bold_italic=

		2131036495;
        public static final int textlayerprime_bottom=

		2131036496;
        public static final int textlayerprime_bottom_value=

		2131036497;
        public static final int textlayerprime_color_picker=

		2131036498;
        public static final int textlayerprime_color_picker_blue=

		2131036499;
        public static final int textlayerprime_color_picker_green=

		2131036500;
        public static final int textlayerprime_color_picker_red=

		2131036501;
        public static final int textlayerprime_color_picker_rgb=

		2131036502;
        public static final int textlayerprime_color_text=

		2131036503;
        public static final int textlayerprime_italic=

		2131036504;
        public static final int textlayerprime_left=

		2131036505;
        public static final int textlayerprime_left_value=

		2131036506;
        public static final int textlayerprime_monospace=

		2131036507;
        public static final int textlayerprime_normal=

		2131036508;
        public static final int textlayerprime_preview=

		2131036509;
        public static final int textlayerprime_right=

		2131036510;
        public static final int textlayerprime_right_value=

		2131036511;
        public static final int textlayerprime_sans_serif=

		2131036512;
        public static final int textlayerprime_serif=

		2131036513;
        public static final int textlayerprime_size=

		2131036514;
        public static final int textlayerprime_size_value=

		2131036515;
        public static final int textlayerprime_top=

		2131036516;
        public static final int textlayerprime_top_value=

		2131036517;
        public static final int videoadapter_display=

		2131036518;
        public static final int videoadapter_name=

		2131036519;
        public static final int videoadapter_slider=

		2131036520;
        public static final int videoadapter_status=

		2131036521;
        public static final int videoadapter_time_and_video_information=

		2131036522;
        public static final int webviewsearch_backward=

		2131036523;
        public static final int webviewsearch_done=

		2131036524;
        public static final int webviewsearch_forward=

		2131036525;
        public static final int webviewsearch_result=

		2131036526;
        public static final int webviewsearch_text=

			2131036527;

        private id() {}
    }
}
