/*
 * Abstract base for subtitle parsers: subclasses supply loading, lookup by position and a presence
 * check, and share the timecode conversion below.
 */
package unnamed;

/**
 * Subtitle parsing
 */
public abstract class SubtitleParser<T> {
    //根据视频播放位置，获取当前应该显示的字幕
    public abstract T getCue(long position);
    //获取字幕
    public abstract void loadFile(String filePath);
    //是否有字幕
    public abstract boolean hasSubtitles();

    protected int parseTimecodeToMs(String timecode) {
        int result = 0;
        try {
            // Fixed offsets read hh:mm:ss,mmm: "01:02:03,456" gives 3600000 + 120000 + 3000 + 456
            // = 3723456; a non-numeric field returns -1.
            int hourMillis = Integer.parseInt(timecode.substring(0, 2)) * 60 * 60 * 1000;
            int minuteMillis = Integer.parseInt(timecode.substring(3, 5)) * 60 * 1000;
            int secondMillis = Integer.parseInt(timecode.substring(6, 8)) * 1000;
            int millis = Integer.parseInt(timecode.substring(9, timecode.length()));
            result = hourMillis + minuteMillis + secondMillis + millis;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }
}
