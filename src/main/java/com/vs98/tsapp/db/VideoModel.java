package com.vs98.tsapp.db;

import org.a.d.a.a;
import org.a.d.a.b;

/*视频图片路径存储数据库*/
@b(a = "com_vs98_tsapp_db_VideoModel")
public class VideoModel {
    @a(a = "id", c = true)
    public int id;
    @a(a = "filePath")
    public String FilePath;

    /**
     * Stored in addition to filePath, so one row can hold two paths.
     */
    @a(a = "VideoPath")
    public String VideoPath;

    @a(a = "time")
    public Long time;
    /**
     * date and type use the same column names as in Pcture.
     */
    @a(a = "date")
    public int date;
    @a(a = "type")
    public int type;
}
