package com.vs98.tsapp.db;

import org.a.d.a.a;
import org.a.d.a.b;

/*视频图片路径存储数据库*/
@b(a = "com_vs98_tsapp_db_Pcture")
public class Pcture {
    @a(a = "id", c = true)
    public int id;
    @a(a = "filePath")
    public String FilePath;
    @a(a = "time")
    public Long time;
    /**
     * Whole days since the epoch, derived from time during the DBHelper upgrade.
     */
    @a(a = "date")
    public int date;
    /**
     * Rows that existed before this column was added read -1.
     */
    @a(a = "type")
    public int type;
}
