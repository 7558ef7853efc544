package ru.dalretra.android;

public final class R {
    public static final class ViewIds2 {
        public static int currency_separator = 2131362108;
        public static int currency_title_label = 2131362109;
        public static int customDateDivider = 2131362111;
        public static int custom_date_from = 2131362113;
        public static int custom_date_till = 2131362114;
        public static int custom_keyboard_number = 2131362115;
        public static int custom_period_layout = 2131362116;
        public static int date = 2131362119;
        public static int dateDivider = 2131362120;
        public static int date_1 = 2131362121;
        public static int date_from = 2131362122;
        public static int date_label = 2131362123;
        public static int date_layout = 2131362124;
        public static int date_layout_1 = 2131362125;
        public static int date_line = 2131362126;
        public static int date_line_header = 2131362127;
        public static int date_till = 2131362129;
        public static int dayPieView = 2131362130;
        public static int day_income = 2131362131;
        public static int day_income_1 = 2131362132;
        public static int day_outcome = 2131362133;
        public static int day_outcome_1 = 2131362134;
        public static int day_picker = 2131362135;
        public static int day_wheel = 2131362136;
        public static int debt_button = 2131362137;
        public static int debt_container = 2131362138;
        public static int debt_label = 2131362139;
        public static int debt_title_label = 2131362140;
        public static int debt_type_switcher = 2131362141;
        public static int decline_suggest = 2131362143;
        public static int delete_button = 2131362146;
        public static int delete_item = 2131362147;
        public static int detail_layout = 2131362153;
        public static int detail_layout_1 = 2131362154;
        public static int detail_text_label = 2131362155;
        public static int divider = 2131362162;
        public static int dividerConnections = 2131362163;
        public static int dividerDeleteAccount = 2131362164;
        public static int dividerExport = 2131362165;
        public static int dividerPrivacyPolicy = 2131362166;
        public static int dividerResetAccount = 2131362167;
        public static int done_button = 2131362168;
        public static int down = 2131362169;
        public static int drag_button = 2131362170;
        public static int dummy = 2131362172;
        public static int edit_help = 2131362173;
        public static int edit_item = 2131362174;
        public static int email_input = 2131362176;
        public static int email_recommendation_label = 2131362177;
        public static int enable_parsing_button = 2131362178;
        public static int equal_label = 2131362183;
        public static int equivalent_sum_label = 2131362184;
        public static int error_label = 2131362185;
        public static int etComment = 2131362186;
        public static int etDate1 = 2131362187;
        public static int etDate2 = 2131362188;
        public static int etDescription = 2131362189;
        public static int etEmail = 2131362190;
        public static int etLimit = 2131362191;
        public static int etMail = 2131362192;
        public static int etMessage = 2131362193;
        public static int etPlan = 2131362194;
        public static int etResidue = 2131362195;
        public static int etSearch = 2131362196;
        public static int etValue = 2131362197;
        public static int exclude_from_balance_item = 2131362198;

        public static int expIndicator = 2131362200;
        public static int fab_target = 2131362205;
        public static int fact_label = 2131362206;
        public static int favorite = 2131362208;
        public static int featuresList = 2131362209;
        public static int featuresView = 2131362210;
        public static int filterToolbar = 2131362215;
        public static int filter_group_by_payee = 2131362216;
        public static int filter_group_by_tag = 2131362217;
        public static int filter_group_custom = 2131362218;
        public static int filter_group_month = 2131362219;
        public static int filter_group_week = 2131362220;
        public static int filter_group_year = 2131362221;
        public static int filter_header = 2131362222;
        public static int filter_item = 2131362223;
        public static int filter_merchant_exclude_button = 2131362224;
        public static int filter_merchant_include_button = 2131362225;
        public static int filter_tag_exclude_button = 2131362226;
        public static int filter_tag_include_button = 2131362227;
        public static int filter_transactions_placeholder = 2131362228;
        public static int filter_type_any = 2131362229;
        public static int filter_type_any_divider = 2131362230;
        public static int filter_type_income = 2131362231;
        public static int filter_type_outcome = 2131362232;
        public static int filter_type_transfer = 2131362233;
        public static int filter_type_transfer_separator = 2131362234;
        public static int fingerprint = 2131362235;
        public static int fixed_income_description = 2131362244;
        public static int fixed_income_instrument = 2131362245;
        public static int fixed_income_layout = 2131362246;
        public static int fixed_income_title = 2131362247;
        public static int fixed_income_value = 2131362248;
        public static int fixed_sum = 2131362249;
        public static int fixed_title = 2131362250;
        public static int fixed_value = 2131362251;
        public static int flexible_sum = 2131362255;
        public static int flexible_title = 2131362256;
        public static int flexible_value = 2131362257;
        public static int floating_action_blur = 2131362259;
        public static int form = 2131362261;
        public static int format = 2131362262;
        public static int fragment_content_frame = 2131362264;
        public static int frequency_container = 2131362265;
        public static int frequency_label = 2131362266;
        public static int friday_picker = 2131362267;
        public static int from_to_account = 2131362268;
        public static int fullScreen = 2131362269;
        public static int fullScreenFragmentContainer = 2131362270;
        public static int fullscreen = 2131362271;

        public static int gotologin = 2131362277;
        public static int green_view = 2131362278;
        public static int green_view_separator = 2131362279;
        public static int grip = 2131362281;
        public static int group_by_line = 2131362282;
        public static int group_by_line_header = 2131362283;

        public static int group_line = 2131362285;
        public static int group_line_header = 2131362286;

        public static int guideline = 2131362288;
        public static int guideline1 = 2131362289;
        public static int guideline2 = 2131362290;
        public static int guideline3 = 2131362291;
        public static int have_container = 2131362293;
        public static int have_label = 2131362294;
        public static int have_title_label = 2131362295;
        public static int header = 2131362296;
        public static int headerView = 2131362297;
        public static int header_separator = 2131362298;
        public static int help = 2131362299;
        public static int help_label = 2131362300;
        public static int hidden_focus = 2131362301;


        public static int hint_label = 2131362305;

        public static int icon = 2131362322;

        public static int icon_image = 2131362324;
        public static int icon_layout = 2131362325;
        public static int icon_list = 2131362326;

        public static int icons_title = 2131362328;

        public static int imageView4 = 2131362331;

        public static int image_label = 2131362332;

        public static int image_view = 2131362333;

        public static int inbalance_option = 2131362335;
        public static int inbalance_option_label = 2131362336;
        public static int inbalance_selector = 2131362337;
        public static int include = 2131362338;
        public static int include_in_balance_item = 2131362339;
        public static int includer = 2131362340;

        public static int income = 2131362341;
        public static int incomeChart = 2131362342;
        public static int incomeIndicator = 2131362343;
        public static int income_account = 2131362344;
        public static int income_account_label = 2131362345;
        public static int income_instrument = 2131362346;
        public static int income_label = 2131362347;

        public static int indicators = 2131362348;

        public static int info_button = 2131362350;
        public static int info_item = 2131362351;

        public static int info_label = 2131362352;

        public static int information = 2131362353;
        public static int instrument = 2131362355;
        public static int interval = 2131362356;

        public static int is_required = 2131362359;
        public static int is_required_subtitle = 2131362360;
        public static int is_unrequired = 2131362361;
        public static int is_unrequired_subtitle = 2131362362;

        public static int itemInfo = 2131362364;
        public static int itemSettings = 2131362365;

        public static int item_img = 2131362366;
        public static int item_title = 2131362367;
        public static int ivAccountIcon = 2131362369;
        public static int ivAlert = 2131362370;
        public static int ivArrow = 2131362371;
        public static int ivAutoImport = 2131362372;
        public static int ivBalanceCheck = 2131362373;
        public static int ivBankFlag = 2131362374;
        public static int ivBankIcon = 2131362375;
        public static int ivBankLogo = 2131362376;
        public static int ivBankSecurity = 2131362377;
        public static int ivBoat = 2131362378;
        public static int ivCalculatedCheck = 2131362379;
        public static int ivCaptcha = 2131362380;
        public static int ivCheck = 2131362381;
        public static int ivCheck1 = 2131362382;
        public static int ivCheck2 = 2131362383;
        public static int ivCheck3 = 2131362384;
        public static int ivChild = 2131362385;
        public static int ivClear = 2131362386;
        public static int ivClose = 2131362387;
        public static int ivCommentIcon = 2131362388;
        public static int ivConnectionSettings = 2131362389;
        public static int ivConnections = 2131362390;
        public static int ivCumulativeChart = 2131362391;
        public static int ivCumulativeCheck = 2131362392;

        public static int ivDescriptionIcon = 2131362393;
        public static int ivDiffIcon = 2131362394;
        public static int ivExpand = 2131362395;

        public static int ivExpandAccumulated = 2131362396;
        public static int ivExpandConnections = 2131362397;
        public static int ivFinancialHealth = 2131362398;
        public static int ivFreeMoneyForToday = 2131362400;

        public static int ivHaveCheck = 2131362401;
        public static int ivHiddenCheck = 2131362402;
        public static int ivIcon = 2131362403;
        public static int ivIconToolbar = 2131362404;
        public static int ivIncomeAccountIcon = 2131362405;
        public static int ivIncomeIndicator = 2131362406;
        public static int ivIndicator = 2131362407;

        public static int ivInstructionsAlert = 2131362408;
        public static int ivInstructionsGradient = 2131362409;
        public static int ivInstructionsIcon = 2131362410;

        public static int ivLogo = 2131362411;

        public static int ivMoveToLeft = 2131362412;
        public static int ivMoveToRight = 2131362413;
        public static int ivOpenIncomeReport = 2131362414;
        public static int ivOpenOutcomeReport = 2131362415;
        public static int ivOutcomeAccountIcon = 2131362416;
        public static int ivOutcomeIndicator = 2131362417;
        public static int ivPaid = 2131362418;

        public static int ivParentArrow = 2131362419;
        public static int ivPayeeIcon = 2131362420;
        public static int ivPicture = 2131362421;
        public static int ivPluginLogo = 2131362422;
        public static int ivPremium = 2131362423;
        public static int ivPrivacyPolicy = 2131362424;

        public static int ivSendLog = 2131362426;

        public static int ivSubscriptionIcon = 2131362427;
        public static int ivSync = 2131362428;

        public static int ivSyncIndicator = 2131362429;
        public static int ivTagIcon = 2131362430;
        public static int ivTermsOfUse = 2131362431;
        public static int ivWarningGradient = 2131362432;
        public static int ivWarningIcon = 2131362433;

        public static int large = 2131362435;
        public static int last_month = 2131362437;

        public static int left = 2131362439;
        public static int left_bottom = 2131362440;

        public static int left_button = 2131362441;
        public static int left_line = 2131362442;

        public static int left_middle = 2131362443;
        public static int legendItem1 = 2131362445;
        public static int legendItem2 = 2131362446;
        public static int legendItem3 = 2131362447;
        public static int legendItem4 = 2131362448;

        public static int legendLayout = 2131362449;
        public static int legendText1 = 2131362450;
        public static int legendText2 = 2131362451;
        public static int legendText3 = 2131362452;
        public static int legendText4 = 2131362453;
        public static int legendText5 = 2131362454;
        public static int legendText6 = 2131362455;
        public static int legendText7 = 2131362456;

        public static int lend_button = 2131362457;
        public static int lend_label = 2131362458;
        public static int lend_title_label = 2131362459;
        public static int limit = 2131362461;
        public static int limit_month = 2131362462;
        public static int limit_today = 2131362463;
        public static int limit_week = 2131362464;

        public static int linearLayout = 2131362469;
        public static int linearLayout2 = 2131362470;
        public static int lines = 2131362471;

        public static int link_to = 2131362472;

        public static int listAccounts = 2131362473;
        public static int listBalanceCorrectionOptions = 2131362474;
        public static int listBanners = 2131362475;
        public static int listCategories = 2131362476;

        public static int listConnections = 2131362477;
        public static int listContainer = 2131362478;
        public static int listExpenses = 2131362479;
        public static int listHints = 2131362480;

        public static int listOperations = 2131362482;

        public static int listOptions = 2131362483;
        public static int listPlanned = 2131362484;

        public static int listPlugins = 2131362485;
        public static int listPredicted = 2131362486;
        public static int listPreferences = 2131362487;
        public static int listReasons = 2131362488;
        public static int listReceipt = 2131362489;
        public static int listReports = 2131362490;
        public static int listSelected = 2131362491;

        public static int listSubcategories = 2131362492;
        public static int listTags = 2131362493;

        public static int listTransactions = 2131362494;

        public static int listUsers = 2131362495;
        public static int list_header = 2131362496;

        public static int list_view = 2131362498;

        public static int loadingView = 2131362500;

        public static int loan_debit_holder = 2131362501;
        public static int lock_image = 2131362502;
        public static int login_button = 2131362503;
        public static int login_input = 2131362504;
        public static int margin = 2131362506;

        public static int mean_label = 2131362508;
        public static int mean_pie_view = 2131362509;

        public static int mean_title_label = 2131362510;
        public static int menu_item_layout = 2131362512;
        public static int menu_popup = 2131362513;
        public static int menu_toolbar = 2131362514;
        public static int merchant_line = 2131362515;
        public static int merchant_line_header = 2131362516;
        public static int message = 2131362517;

        public static int minus_label = 2131362520;
        public static int minus_title_label = 2131362521;
        public static int modal_frame = 2131362522;
        public static int monday_picker = 2131362523;
        public static int money = 2131362524;
        public static int moneyRounded = 2131362525;
        public static int month = 2131362526;
        public static int monthPieView = 2131362527;
        public static int month_button = 2131362528;
        public static int month_percent_label = 2131362534;
        public static int month_percent_title_label = 2131362535;

        public static int month_picker = 2131362536;
        public static int month_view = 2131362538;
        public static int month_wheel = 2131362539;

        public static int news_indicator = 2131362564;

        public static int none = 2131362566;
        public static int notchView = 2131362568;
        public static int nothing_found = 2131362569;

        public static int number = 2131362573;
        public static int numpad = 2131362574;

        public static int offset = 2131362576;

        public static int ok_button = 2131362577;
        public static int one_month_label = 2131362579;

        public static int one_week_label = 2131362580;
        public static int optionBalance = 2131362581;
        public static int optionCalculated = 2131362582;
        public static int optionCumulative = 2131362583;
        public static int optionHave = 2131362584;
        public static int optionHidden = 2131362585;
        public static int other_period = 2131362586;
        public static int other_sum_button = 2131362587;
        public static int other_sum_layout = 2131362588;
        public static int outcome = 2131362589;
        public static int outcomeChart = 2131362590;
        public static int outcomeIndicator = 2131362591;
        public static int outcome_account = 2131362592;
        public static int outcome_account_label = 2131362593;
        public static int outcome_instrument = 2131362594;
        public static int outcome_label = 2131362595;

        public static int output = 2131362597;

        public static int over_rate = 2131362598;

        public static int pager_dots = 2131362600;

        public static int parent_tag = 2131362605;

        public static int parent_tag_clickable = 2131362606;
        public static int parent_tag_layout = 2131362607;
        public static int parseSMS = 2131362608;
        public static int parse_button = 2131362609;
        public static int password_input = 2131362610;

        public static int pay = 2131362612;
        public static int payee_label = 2131362613;
        public static int payee_line = 2131362614;
        public static int payee_suggest_stub = 2131362615;
        public static int payment = 2131362616;
        public static int percent = 2131362618;
        public static int percent_container = 2131362619;
        public static int percent_holder = 2131362620;
        public static int percent_label = 2131362621;
        public static int periodPager = 2131362622;
        public static int period_holder = 2131362623;
        public static int period_label = 2131362624;
        public static int period_picker = 2131362625;
        public static int period_title_label = 2131362626;
        public static int pick_image_item = 2131362627;
        public static int pieChart = 2131362628;
        public static int pie_chart = 2131362629;
        public static int pie_container = 2131362630;
        public static int pie_view = 2131362631;

        public static int pin1 = 2131362633;
        public static int pin2 = 2131362634;
        public static int pin3 = 2131362635;
        public static int pin4 = 2131362636;
        public static int pinholder = 2131362637;
        public static int pinline = 2131362638;
        public static int plan_label = 2131362639;
        public static int plannedDivider = 2131362640;
        public static int planning_fragment = 2131362641;
        public static int plus_button = 2131362642;
        public static int plus_item = 2131362643;
        public static int pointer = 2131362644;
        public static int pointer_1 = 2131362645;
        public static int prediction_container = 2131362647;
        public static int price_label = 2131362648;
        public static int privacy = 2131362649;
        public static int privateAccount = 2131362650;
        public static int privateAccount_infoLabel = 2131362651;
        public static int privateAccount_label = 2131362652;
        public static int privateAccount_selector = 2131362653;
        public static int productsList = 2131362654;
        public static int productsView = 2131362655;
        public static int progressBar = 2131362656;
        public static int progressLockView = 2131362657;
        public static int progressReceipt = 2131362658;
        public static int progressSync = 2131362659;
        public static int progressView = 2131362660;
        public static int progressViewLog = 2131362661;
        public static int progress_bar = 2131362662;

        public static int progress_line = 2131362665;
        public static int qr_code_line = 2131362666;
        public static int qr_code_parser_container = 2131362667;
        public static int qr_code_parser_view = 2131362668;
        public static int qr_code_view = 2131362669;
        public static int quickFiltersList = 2131362670;
        public static int radio_always = 2131362673;
        public static int radio_group = 2131362674;
        public static int radio_never = 2131362675;
        public static int rate = 2131362676;
        public static int rateDescription = 2131362677;
        public static int rateOption = 2131362678;
        public static int ratePlugins = 2131362679;
        public static int recycler_view = 2131362680;
        public static int red_view = 2131362681;
        public static int red_view_separator = 2131362682;
        public static int referralLinkView = 2131362683;
        public static int register_button = 2131362684;
        public static int reminder_line = 2131362685;
        public static int remove_item = 2131362686;
        public static int repeat_checkbox = 2131362687;
        public static int repeat_container = 2131362688;
        public static int repeat_label = 2131362689;
        public static int repeat_options_container = 2131362690;
        public static int report = 2131362691;
        public static int reportPager = 2131362692;
        public static int report_item = 2131362694;
        public static int required_icon = 2131362695;
        public static int required_layout = 2131362696;
        public static int required_limit = 2131362697;

        public static int required_rest = 2131362698;
        public static int reset_pin = 2131362699;
        public static int rest_label = 2131362700;
        public static int restore_password = 2131362702;
        public static int restore_subscription_fragment = 2131362703;
        public static int right = 2131362705;
        public static int right_bottom = 2131362706;
        public static int right_button = 2131362707;
        public static int right_middle = 2131362709;
        public static int right_text_layout = 2131362711;
        public static int ripple_view = 2131362713;
        public static int rocket_layout = 2131362714;
        public static int rootView = 2131362715;
        public static int root_frame = 2131362716;
        public static int rvListOptions = 2131362719;
        public static int rvPredictionList = 2131362720;
        public static int saturday_picker = 2131362721;
        public static int save_item = 2131362722;
        public static int savings = 2131362725;
        public static int savings_icon = 2131362726;
        public static int savings_layout = 2131362727;

        public static int savings_limit = 2131362728;
        public static int savings_option = 2131362729;
        public static int savings_option_label = 2131362730;
        public static int savings_selector = 2131362731;
        public static int savings_sum = 2131362732;
        public static int savings_title = 2131362733;
        public static int savings_value = 2131362734;
        public static int scrapeStatusView = 2131362753;
        public static int scrollView = 2131362758;
        public static int search_item = 2131362766;
        public static int selectionToolbar = 2131362773;
        public static int sender_label = 2131362774;
        public static int sepPrediction = 2131362775;
        public static int separator = 2131362776;

        public static int separator1 = 2131362777;
        public static int separator2 = 2131362778;
        public static int separator3 = 2131362779;
        public static int separator4 = 2131362780;
        public static int separator6 = 2131362781;
        public static int separator6_1 = 2131362782;
        public static int separator7 = 2131362783;
        public static int set_widget_button = 2131362784;
        public static int settingsContainer = 2131362785;
        public static int settings_button = 2131362786;
        public static int settings_item = 2131362787;
        public static int share_item = 2131362788;
        public static int shield_animation = 2131362789;
        public static int show = 2131362791;
        public static int showIncome = 2131362794;
        public static int showOutcome = 2131362795;
        public static int show_all_banks = 2131362797;
        public static int show_password_button = 2131362798;
        public static int show_settings_layout = 2131362799;

        public static int sigin_progress_bar = 2131362800;
        public static int sigin_progress_line = 2131362801;
        public static int signin_button = 2131362802;
        public static int signin_question_button = 2131362803;
        public static int signin_question_label = 2131362804;
        public static int since_last_sync = 2131362805;

        public static int skip = 2131362806;
        public static int skip_button = 2131362808;

        public static int small = 2131362810;
        public static int smallProgressView = 2131362812;
        public static int sms_connect_button = 2131362813;
        public static int sms_create_button = 2131362814;
        public static int sms_label = 2131362815;
        public static int sms_option = 2131362816;
        public static int sms_option_label = 2131362817;
        public static int sms_selector = 2131362818;
        public static int sms_send_button = 2131362819;
        public static int sms_sender = 2131362820;
        public static int sms_skip_button = 2131362821;
        public static int sms_text = 2131362822;
        public static int spaceTitle = 2131362828;
        public static int space_view = 2131362829;
        public static int split_button = 2131362834;
        public static int split_item = 2131362835;
        public static int split_line = 2131362836;
        public static int split_view = 2131362837;
        public static int start_date = 2131362845;
        public static int start_date_holder = 2131362846;
        public static int start_date_label = 2131362847;
        public static int status_label = 2131362849;

        public static int step_input = 2131362850;
        public static int step_label = 2131362851;
        public static int step_title_label = 2131362852;
        public static int subcategoriesDivider = 2131362854;
        public static int subscriptionView = 2131362857;

        public static int subtitle = 2131362858;
        public static int subtitle_label = 2131362859;
        public static int success_message = 2131362860;
        public static int suggest_title = 2131362861;
        public static int sum = 2131362862;

        public static int sum_1_button = 2131362863;
        public static int sum_2_button = 2131362864;

    }
}
