/*
 * Maps one stored picture record to the com_vs98_tsapp_db_Pcture table, the same table name that
 * DBHelper's upgrade SQL alters.
 */
package com.vs98.tsapp.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/*视频图片路径存储数据库*/
@Table(name = "com_vs98_tsapp_db_Pcture")
public class Pcture {
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "filePath")
    public String FilePath;
    @Column(name = "time")
    public Long time;
    @Column(name = "date")
    public int date;
    @Column(name = "type")
    public int type;
}
