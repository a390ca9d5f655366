/*
 * Plain data holder that Gson fills by matching JSON keys to field names.
 */
package com.ixvino.daddyandre;

public class Videos {
    String id;
    String video_id;
    String video_title;
    String musican_name;
    String duration;
    String lyrics;
    String current_date_time;
}
