package eu.zalrero.hidden;

/**
 * Centralized class for references to all application resources.
 */
public final class R {
    private R() { }

    public static final class color {

      // @color/icon_bg
      public static int icon_bg = 2130837508;
      // @color/splash_bg
      public static int splash_bg = 2130837511;

      private color() { }
    }

    public static final class drawable {

      // @drawable/ic_launcher_foreground
      public static int ic_launcher_foreground = 2130968582;
      // @drawable/ic_stat_chat
      public static int ic_stat_chat = 2130968583;

      private drawable() { }
    }

    public static final class mipmap {

      // @mipmap/ic_launcher
      public static int ic_launcher = 2131230720;

      private mipmap() { }
    }

    public static final class plurals {

      // Localized strings with plurality.
      // @plurals/members_count
      public static int members_count = 2131296256;
      // @plurals/notif_new_messages
      public static int notif_new_messages = 2131296257;

      private plurals() { }
    }

    public static final class string {

      // @string/admin_prefix
      public static int admin_prefix = 2131361792;

      // Create / join tabs.
      // @string/tab_create
      public static int tab_create = 2131361978;
      // @string/tab_join
      public static int tab_join = 2131361979;
      // @string/your_name
      public static int your_name = 2131362003;
      // @string/chat_name_optional
      public static int chat_name_optional = 2131361817;
      // @string/how_long
      public static int how_long = 2131361846;
      // @string/how_many_people
      public static int how_many_people = 2131361847;
      // @string/privacy_note
      public static int privacy_note = 2131361955;
      // @string/create_chat
      public static int create_chat = 2131361825;
      // @string/link_or_code
      public static int link_or_code = 2131361876;
      // @string/paste_link
      public static int paste_link = 2131361950;
      // @string/join
      public static int join = 2131361864;

      // @string/wait
      public static int wait = 2131361999;
      // @string/stay
      public static int stay = 2131361973;
      // @string/leave
      public static int leave = 2131361872;
      // @string/end
      public static int end = 2131361834;
      // @string/allow
      public static int allow = 2131361793;
      // @string/deny
      public static int deny = 2131361829;
      // @string/save
      public static int save = 2131361958;
      // @string/cancel
      public static int cancel = 2131361804;
      // @string/close
      public static int close = 2131361819;
      // @string/copy
      public static int copy = 2131361824;
      // @string/share_chooser
      public static int share_chooser = 2131361963;

      // @string/waiting_title
      public static int waiting_title = 2131362001;
      // @string/waiting_text
      public static int waiting_text = 2131362000;
      // @string/invite_title
      public static int invite_title = 2131361863;
      // @string/invite_text
      public static int invite_text = 2131361862;
      // @string/join_request_title
      public static int join_request_title = 2131361866;
      // @string/join_request_text
      public static int join_request_text = 2131361865;
      // @string/leave_title
      public static int leave_title = 2131361874;
      // @string/leave_text
      public static int leave_text = 2131361873;
      // @string/end_title
      public static int end_title = 2131361836;
      // @string/end_text
      public static int end_text = 2131361835;

      // @string/share_text
      public static int share_text = 2131361964;
      // @string/link_copied
      public static int link_copied = 2131361875;
      // @string/toast_enter_name
      public static int toast_enter_name = 2131361986;
      // @string/toast_no_connection
      public static int toast_no_connection = 2131361988;
      // @string/toast_bad_link
      public static int toast_bad_link = 2131361985;
      // @string/toast_bad_code
      public static int toast_bad_code = 2131361984;
      // @string/toast_enter_name_to_join
      public static int toast_enter_name_to_join = 2131361987;

      // @string/language
      public static int language = 2131361871;
      // @string/lang_system
      public static int lang_system = 2131361869;
      // @string/lang_en
      public static int lang_en = 2131361867;
      // @string/lang_pl
      public static int lang_pl = 2131361868;
      // @string/lang_uk
      public static int lang_uk = 2131361870;

      // Error messages.
      // @string/err_room_exists
      public static int err_room_exists = 2131361843;
      // @string/err_not_found
      public static int err_not_found = 2131361840;
      // @string/err_rate_limited
      public static int err_rate_limited = 2131361842;
      // @string/err_not_admin
      public static int err_not_admin = 2131361839;
      // @string/err_not_member
      public static int err_not_member = 2131361841;
      // @string/err_bad_message
      public static int err_bad_message = 2131361837;
      // @string/err_too_many_requests
      public static int err_too_many_requests = 2131361845;
      // @string/err_server_busy
      public static int err_server_busy = 2131361844;
      // @string/err_generic
      public static int err_generic = 2131361838;

      // Chat screen.
      // @string/default_chat_title
      public static int default_chat_title = 2131361826;
      // @string/members_title
      public static int members_title = 2131361935;
      // @string/message_hint
      public static int message_hint = 2131361940;
      // @string/empty_title
      public static int empty_title = 2131361833;
      // @string/empty_text
      public static int empty_text = 2131361832;
      // @string/unknown_name
      public static int unknown_name = 2131361998;
      // @string/preview_empty
      public static int preview_empty = 2131361951;
      // @string/preview_reconnecting
      public static int preview_reconnecting = 2131361952;
      // @string/preview_waiting
      public static int preview_waiting = 2131361953;
      // @string/preview_you
      public static int preview_you = 2131361954;
      // Notifications.
      // @string/notif_new_message
      public static int notif_new_message = 2131361947;
      // @string/notif_join_request
      public static int notif_join_request = 2131361945;
      // @string/notif_join_request_public
      public static int notif_join_request_public = 2131361946;
      // @string/share
      public static int share = 2131361962;
      // @string/sys_joined
      public static int sys_joined = 2131361975;
      // @string/sys_left
      public static int sys_left = 2131361976;
      // @string/you_suffix
      public static int you_suffix = 2131362002;

      // Chat lifecycle info lines.
      // @string/info_ended_admin
      public static int info_ended_admin = 2131361855;
      // @string/info_ended_by_you
      public static int info_ended_by_you = 2131361856;
      // @string/info_expired
      public static int info_expired = 2131361857;
      // @string/info_not_member
      public static int info_not_member = 2131361858;
      // @string/info_connect_failed
      public static int info_connect_failed = 2131361852;
      // @string/info_chat_gone
      public static int info_chat_gone = 2131361851;
      // @string/info_denied
      public static int info_denied = 2131361854;
      // @string/info_you_left
      public static int info_you_left = 2131361861;

      // @string/chat_subtitle_online
      public static int chat_subtitle_online = 2131361818;

      // @string/app_name
      public static int app_name = 2131361795;

      // @string/member_fallback
      public static int member_fallback = 2131361934;

      // Connection states.
      // @string/status_connecting
      public static int status_connecting = 2131361970;
      // @string/status_reconnecting
      public static int status_reconnecting = 2131361971;
      // @string/status_waiting
      public static int status_waiting = 2131361972;

      // TTL options.
      // @string/ttl_15m
      public static int ttl_15m = 2131361992;
      // @string/ttl_1h
      public static int ttl_1h = 2131361994;
      // @string/ttl_6h
      public static int ttl_6h = 2131361996;
      // @string/ttl_1d
      public static int ttl_1d = 2131361993;
      // @string/ttl_3d
      public static int ttl_3d = 2131361995;
      // @string/ttl_7d
      public static int ttl_7d = 2131361997;

      // @string/chat_intro
      public static int chat_intro = 2131361816;

      // Time-left formats.
      // @string/time_minutes
      public static int time_minutes = 2131361983;
      // @string/time_hours_minutes
      public static int time_hours_minutes = 2131361982;
      // @string/time_days_hours
      public static int time_days_hours = 2131361981;

      // @string/done
      public static int done = 2131361830;
      // @string/cd_back
      public static int cd_back = 2131361805;
      // @string/cd_back_to_list
      public static int cd_back_to_list = 2131361806;
      // @string/more_people_hint
      public static int more_people_hint = 2131361941;
      // @string/cd_more
      public static int cd_more = 2131361809;
      // @string/cd_less
      public static int cd_less = 2131361807;
      // @string/offline
      public static int offline = 2131361948;
      // @string/toast_send_failed
      public static int toast_send_failed = 2131361989;

      // Connection UI and notification channels.
      // @string/connecting_title
      public static int connecting_title = 2131361823;
      // @string/connecting_text
      public static int connecting_text = 2131361822;
      // @string/channel_active_name
      public static int channel_active_name = 2131361813;
      // @string/channel_active_desc
      public static int channel_active_desc = 2131361812;
      // @string/channel_messages_name
      public static int channel_messages_name = 2131361815;
      // @string/channel_messages_desc
      public static int channel_messages_desc = 2131361814;

      // @string/new_chat
      public static int new_chat = 2131361943;
      // @string/info_server_restarted
      public static int info_server_restarted = 2131361860;
      // @string/info_server_outdated
      public static int info_server_outdated = 2131361859;
      // @string/info_connection_closed
      public static int info_connection_closed = 2131361853;
      // @string/info_chat_closed
      public static int info_chat_closed = 2131361850;

      // @string/online
      public static int online = 2131361949;
      // @string/service_chat_active
      public static int service_chat_active = 2131361960;
      // a11y.
      // @string/cd_menu
      public static int cd_menu = 2131361808;
      // @string/menu_end_for_all
      public static int menu_end_for_all = 2131361936;
      // @string/menu_leave
      public static int menu_leave = 2131361938;
      // @string/menu_invite_link
      public static int menu_invite_link = 2131361937;
      // @string/menu_members
      public static int menu_members = 2131361939;
      // @string/settings
      public static int settings = 2131361961;
      // a11y.
      // @string/cd_send
      public static int cd_send = 2131361810;
      // @string/cd_share_link
      public static int cd_share_link = 2131361811;

      private string() { }
    }

    public static final class style {

      // @style/Theme.Hidden
      public static int Theme_Hidden = 2131427338;

      private style() { }
    }

    public static final class xml {

      // @xml/data_extraction_rules
      public static int data_extraction_rules = 2131558400;
      // @xml/locales_config
      public static int locales_config = 2131558401;

      private xml() { }
    }
}
