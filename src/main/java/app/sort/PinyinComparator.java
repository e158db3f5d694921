/*
 * Orders VideoItem objects by a sort key that toPinyin builds from each name, ascending by default
 * and descending after setAscending(false).
 */
package app.sort;

import app.classroom.view.VideoItem;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 按汉字拼音排序的比较器
 */
public class PinyinComparator implements Comparator<VideoItem> {
    private boolean ascending = true; // 默认升序排序

    @Override
    public int compare(VideoItem o1, VideoItem o2) {
        String lo1 = toPinyin(o1.getName());
        String lo2 = toPinyin(o2.getName());

        if (ascending) {
            return lo1.compareTo(lo2) ;
        } else {
            // Descending order swaps the operands rather than negating the result.
            return lo2.compareTo(lo1) ;
        }
    }

    public String toPinyin(String str) {
		// 格式
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		char[] ch = str.trim().toCharArray();
		String s = "";
		try {
			// Trace for "AB": A gives s "A", which is lowercased to "a", and then the raw
			// character makes it "aA"; B gives "aAB", lowercased to "aab", and then "aabB".
			// Lowercasing applies to the whole key built so far. Each character in the matched
			// Chinese range adds its first lowercase, toneless reading, with ü written as v,
			// followed by the character itself.
			for (int i = 0; i < ch.length; i++) {
				if (Character.toString(ch[i]).matches("[\\u4E00-\\u9FA5]+")) {
					// 如果是一个汉字则转成拼音
					String[] ss = PinyinHelper.toHanyuPinyinStringArray(ch[i], format);
					s += ss[0];
				} else if (ch[i] >= 65 && ch[i] <= 90) {
					s += Character.toString(ch[i]);
					s = s.toLowerCase();// 大写转换成小写
				}
				// 每个字符本身也追加在后面
				s += Character.toString(ch[i]);
			}
		} catch (Exception e) {
			// On a conversion error the partial key built so far is returned, and the comparison
			// goes on with it.
			e.printStackTrace();
		}
		return s;
	}

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}
