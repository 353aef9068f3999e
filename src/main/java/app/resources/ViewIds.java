/*
 * Gives each name a distinct int identifier. The values climb in the string order of the names,
 * not in any grouping by purpose. The literal-initialised fields are compile-time constants. The
 * fifteen fields declared after wrap_content are blank finals that get their numbers only from the
 * static block when the class is initialised. Those assigned numbers fill gaps in the literal
 * sequence, so sorting by name and sorting by value give the same order across all fields.
 */
package app.resources;

/**
 * Final and holds only static fields, so it is used purely through the class name, e.g.
 * ViewIds.action_bar, and no subclass can add to it.
 */
public final class ViewIds {
    /**
     * Each literal field is a constant variable, so javac inlines its number at every use site. A
     * caller compiled against an older value keeps that old value until it is rebuilt.
     */
    public static final int accessibility_action_clickable_span = 2131230744;
    public static final int accessibility_custom_action_0 = 2131230745;
    public static final int accessibility_custom_action_1 = 2131230746;
    public static final int accessibility_custom_action_10 = 2131230747;
    public static final int accessibility_custom_action_11 = 2131230748;
    public static final int accessibility_custom_action_12 = 2131230749;
    public static final int accessibility_custom_action_13 = 2131230750;
    public static final int accessibility_custom_action_14 = 2131230751;
    public static final int accessibility_custom_action_15 = 2131230752;
    public static final int accessibility_custom_action_16 = 2131230753;
    public static final int accessibility_custom_action_17 = 2131230754;
    public static final int accessibility_custom_action_18 = 2131230755;
    public static final int accessibility_custom_action_19 = 2131230756;
    /**
     * The order is string order, not numeric order of the suffix. accessibility_custom_action_19
     * is 2131230756 and _2 follows at 2131230757, because "2" sorts after "19". Likewise _3 at
     * 2131230768 follows _29 at 2131230767.
     */
    public static final int accessibility_custom_action_2 = 2131230757;
    public static final int accessibility_custom_action_20 = 2131230758;
    public static final int accessibility_custom_action_21 = 2131230759;
    public static final int accessibility_custom_action_22 = 2131230760;
    public static final int accessibility_custom_action_23 = 2131230761;
    public static final int accessibility_custom_action_24 = 2131230762;

    public static final int accessibility_custom_action_25 = 2131230763;
    public static final int accessibility_custom_action_26 = 2131230764;
    public static final int accessibility_custom_action_27 = 2131230765;
    public static final int accessibility_custom_action_28 = 2131230766;
    public static final int accessibility_custom_action_29 = 2131230767;

    public static final int accessibility_custom_action_3 = 2131230768;
    public static final int accessibility_custom_action_30 = 2131230769;
    public static final int accessibility_custom_action_31 = 2131230770;
    public static final int accessibility_custom_action_4 = 2131230771;
    public static final int accessibility_custom_action_5 = 2131230772;

    public static final int accessibility_custom_action_6 = 2131230773;
    public static final int accessibility_custom_action_7 = 2131230774;
    public static final int accessibility_custom_action_8 = 2131230775;
    public static final int accessibility_custom_action_9 = 2131230776;
    /**
     * 2131230777 is skipped between accessibility_custom_action_9 and action_bar. Numbers held by
     * no field recur throughout the class, so values cannot be assumed consecutive.
     */
    public static final int action_bar = 2131230778;

    public static final int action_bar_activity_content = 2131230779;
    public static final int action_bar_container = 2131230780;
    public static final int action_bar_root = 2131230781;
    public static final int action_bar_spinner = 2131230782;
    public static final int action_bar_subtitle = 2131230783;

    public static final int action_bar_title = 2131230784;
    public static final int action_container = 2131230785;
    public static final int action_context_bar = 2131230786;
    public static final int action_divider = 2131230787;
    public static final int action_image = 2131230788;

    public static final int action_menu_divider = 2131230789;
    public static final int action_menu_presenter = 2131230790;
    public static final int action_mode_bar = 2131230791;
    public static final int action_mode_bar_stub = 2131230792;
    public static final int action_mode_close_button = 2131230793;

    /**
     * Skips 2131230794 after action_mode_close_button at 2131230793. actions follows because the
     * underscore sorts before the letter s.
     */
    public static final int action_text = 2131230795;
    public static final int actions = 2131230796;
    public static final int activity_chooser_view_content = 2131230797;
    public static final int add = 2131230800;
    public static final int alertTitle = 2131230803;

    public static final int async = 2131230810;
    public static final int blocking = 2131230819;
    public static final int bottom = 2131230821;
    public static final int buttonPanel = 2131230831;
    public static final int checkbox = 2131230844;

    public static final int checked = 2131230845;
    public static final int chronometer = 2131230851;
    public static final int content = 2131230858;
    public static final int contentPanel = 2131230859;
    public static final int custom = 2131230863;

    public static final int customPanel = 2131230864;
    public static final int decor_content_parent = 2131230872;
    public static final int default_activity_button = 2131230873;
    public static final int dialog_button = 2131230882;
    public static final int drop_shadow_bottom = 2131230894;

    public static final int drop_shadow_top = 2131230895;
    public static final int edit_query = 2131230900;
    public static final int end = 2131230901;
    public static final int expand_activities_button = 2131230905;
    public static final int expanded_menu = 2131230906;

    public static final int forever = 2131230918;
    public static final int group_divider = 2131230926;
    public static final int home = 2131230930;
    public static final int icon = 2131230934;
    public static final int icon_group = 2131230936;

    public static final int image = 2131230941;
    public static final int info = 2131230944;
    public static final int italic = 2131230946;
    public static final int item_touch_helper_previous_elevation = 2131230947;
    public static final int left = 2131230953;

    public static final int line1 = 2131230955;
    public static final int line3 = 2131230956;
    public static final int listMode = 2131230959;
    public static final int list_item = 2131230960;
    public static final int menu_root = 2131230966;

    public static final int message = 2131230967;
    /**
     * The widest jump among the literal fields: message ends at 2131230967 and multiply starts at
     * 2131231004.
     */
    public static final int multiply = 2131231004;
    public static final int none = 2131231008;
    public static final int normal = 2131231009;
    public static final int notification_background = 2131231010;

    public static final int notification_main_column = 2131231011;
    public static final int notification_main_column_container = 2131231012;
    public static final int off = 2131231013;
    public static final int on = 2131231014;
    public static final int parentPanel = 2131231020;

    public static final int progress_circular = 2131231033;
    public static final int progress_horizontal = 2131231034;
    public static final int radio = 2131231035;
    public static final int right = 2131231040;
    public static final int right_icon = 2131231041;

    public static final int right_side = 2131231042;
    public static final int screen = 2131231049;
    public static final int scrollIndicatorDown = 2131231051;
    public static final int scrollIndicatorUp = 2131231052;
    public static final int scrollView = 2131231053;

    public static final int search_badge = 2131231055;
    public static final int search_bar = 2131231056;
    public static final int search_button = 2131231057;
    public static final int search_close_btn = 2131231058;
    public static final int search_edit_frame = 2131231059;

    public static final int search_go_btn = 2131231060;
    public static final int search_mag_icon = 2131231061;
    public static final int search_plate = 2131231062;
    public static final int search_src_text = 2131231063;
    public static final int search_voice_btn = 2131231064;

    public static final int select_dialog_listview = 2131231067;
    public static final int shortcut = 2131231071;
    public static final int spacer = 2131231083;
    public static final int split_action_bar = 2131231086;
    public static final int src_atop = 2131231090;

    public static final int src_in = 2131231091;
    public static final int src_over = 2131231092;
    public static final int start = 2131231094;
    public static final int submenuarrow = 2131231101;
    public static final int submit_area = 2131231102;

    public static final int tabMode = 2131231104;
    public static final int tag_accessibility_actions = 2131231105;
    public static final int tag_accessibility_clickable_spans = 2131231106;
    public static final int tag_accessibility_heading = 2131231107;
    public static final int tag_accessibility_pane_title = 2131231108;

    public static final int tag_screen_reader_focusable = 2131231109;
    public static final int tag_transition_group = 2131231110;
    public static final int tag_unhandled_key_event_manager = 2131231111;
    public static final int tag_unhandled_key_listeners = 2131231112;
    public static final int text2 = 2131231118;

    public static final int textSpacerNoButtons = 2131231120;
    public static final int textSpacerNoTitle = 2131231121;
    public static final int time = 2131231132;
    public static final int title = 2131231133;
    public static final int titleDividerNoCustom = 2131231134;

    public static final int title_template = 2131231136;
    public static final int top = 2131231139;
    public static final int topPanel = 2131231140;
    public static final int unchecked = 2131231150;
    public static final int uniform = 2131231151;

    public static final int up = 2131231153;
    public static final int wrap_content = 2131231174;
    /**
     * First of fifteen blank finals that have no initializer, only an assignment in the static
     * block. Since they are not constant expressions, they cannot be switch case labels or
     * annotation arguments, and reads of them are resolved at run time instead of being inlined.
     */
    public static final int controls_container;
    public static final int custom_action_left_button;
    public static final int custom_action_right_button;
    public static final int extra_views_container;
    public static final int fullscreen_button;
    public static final int live_video_indicator;
    public static final int menu_button;
    /**
     * Assigned 2131231017, which sits between on at 2131231014 and parentPanel at 2131231020 in
     * name order.
     */
    public static final int panel;
    public static final int play_pause_button;
    /**
     * Assigned 2131231032, one below progress_circular at 2131231033, so the two stay distinct
     * even though one name is a prefix of the other.
     */
    public static final int progress;
    public static final int recycler_view;
    /**
     * Assigned 2131231117, directly before text2 at 2131231118.
     */
    public static final int text;
    public static final int video_title;
    public static final int youtube_button;
    public static final int youtube_player_seekbar;

    static {
        // Executes once during class initialisation, and each blank final must be definitely
        // assigned exactly once here. Every value lands in a gap of the literal sequence. For
        // example, 2131230860 sits between contentPanel at 2131230859 and custom at 2131230863.
        controls_container = 2131230860;
        custom_action_left_button = 2131230865;
        // The left and right button fields take 2131230865 and 2131230866, just after customPanel
        // at 2131230864, because uppercase P sorts before the underscore.
        custom_action_right_button = 2131230866;
        extra_views_container = 2131230907;
        fullscreen_button = 2131230920;
        live_video_indicator = 2131230961;
        menu_button = 2131230965;
        panel = 2131231017;
        play_pause_button = 2131231029;
        progress = 2131231032;
        recycler_view = 2131231038;
        text = 2131231117;
        video_title = 2131231166;
        // 2131231175 and 2131231176 follow wrap_content at 2131231174 and are the highest numbers
        // in the class.
        youtube_button = 2131231175;
        youtube_player_seekbar = 2131231176;
    }
}
