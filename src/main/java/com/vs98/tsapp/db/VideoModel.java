/*
 * Maps one video record, with its file path and a separate video path, to the
 * com_vs98_tsapp_db_VideoModel table; the class is registered in both DBHelper's database and the
 * MyDbVideo database.
 */
package com.vs98.tsapp.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/*视频图片路径存储数据库*/
@Table(name = "com_vs98_tsapp_db_VideoModel")
public class VideoModel {
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "filePath")
    public String FilePath;

    @Column(name = "VideoPath")
    public String VideoPath;

    @Column(name = "time")
    public Long time;
    @Column(name = "date")
    public int date;
    @Column(name = "type")
    public int type;
}
