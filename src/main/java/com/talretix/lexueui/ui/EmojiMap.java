/*
 * Maps bracketed text tokens such as "[大笑]" to drawable resource ids so that emoji markup can be
 * shown as images. A static initializer fills one shared map once, when the class loads. Nothing
 * in the class writes to the map afterwards, so every later call only reads from it. Callers pass
 * a token to getEmojiResId and get back either a resource id or -1. The lookup is an exact string
 * match, so the key must include its square brackets.
 */
package com.talretix.lexueui.ui;


import com.talretix.lexueui.R;
import java.util.HashMap;
import java.util.Map;

public class EmojiMap {
	/**
	 * Keyed by the full bracketed token and valued with R.drawable ids. Every key in the block
	 * below is distinct, so no put replaces an earlier entry, and the order of the puts has no
	 * effect on lookups.
	 */
	private static Map<String, Integer> emojiMap = new HashMap<>();
	
	static {
		// Resource suffixes do not follow the order of insertion. For example, "[汗]" is mapped to
		// emoji_145 between emoji_06 and emoji_07, and "[握手]" is mapped to emoji_167. When adding
		// or changing an entry, match it by its key, never by its position or by a counted index.
		emojiMap.put("[大笑]", R.drawable.emoji_00);
		emojiMap.put("[可爱]", R.drawable.emoji_01);
		emojiMap.put("[色]", R.drawable.emoji_02);
		emojiMap.put("[嘘]", R.drawable.emoji_03);
		emojiMap.put("[亲]", R.drawable.emoji_04);
		emojiMap.put("[呆]", R.drawable.emoji_05);
		emojiMap.put("[口水]", R.drawable.emoji_06);
		emojiMap.put("[汗]", R.drawable.emoji_145);
		emojiMap.put("[呲牙]", R.drawable.emoji_07);
		emojiMap.put("[鬼脸]", R.drawable.emoji_08);
		emojiMap.put("[害羞]", R.drawable.emoji_09);
		emojiMap.put("[偷笑]", R.drawable.emoji_10);
		emojiMap.put("[调皮]", R.drawable.emoji_11);
		emojiMap.put("[可怜]", R.drawable.emoji_12);
		emojiMap.put("[敲]", R.drawable.emoji_13);
		emojiMap.put("[惊讶]", R.drawable.emoji_14);
		emojiMap.put("[流感]", R.drawable.emoji_15);
		emojiMap.put("[委屈]", R.drawable.emoji_16);
		emojiMap.put("[流泪]", R.drawable.emoji_17);
		emojiMap.put("[嚎哭]", R.drawable.emoji_18);
		emojiMap.put("[惊恐]", R.drawable.emoji_19);
		emojiMap.put("[怒]", R.drawable.emoji_20);
		emojiMap.put("[酷]", R.drawable.emoji_21);
		emojiMap.put("[不说]", R.drawable.emoji_22);
		emojiMap.put("[鄙视]", R.drawable.emoji_23);
		emojiMap.put("[阿弥陀佛]", R.drawable.emoji_24);
		emojiMap.put("[奸笑]", R.drawable.emoji_25);
		emojiMap.put("[睡着]", R.drawable.emoji_26);
		emojiMap.put("[口罩]", R.drawable.emoji_27);
		emojiMap.put("[努力]", R.drawable.emoji_28);
		emojiMap.put("[抠鼻孔]", R.drawable.emoji_29);
		emojiMap.put("[疑问]", R.drawable.emoji_30);
		emojiMap.put("[怒骂]", R.drawable.emoji_31);
		emojiMap.put("[晕]", R.drawable.emoji_32);
		emojiMap.put("[呕吐]", R.drawable.emoji_33);
		emojiMap.put("[拜一拜]", R.drawable.emoji_158);
		emojiMap.put("[惊喜]", R.drawable.emoji_153);
		emojiMap.put("[流汗]", R.drawable.emoji_154);
		emojiMap.put("[卖萌]", R.drawable.emoji_155);
		emojiMap.put("[默契眨眼]", R.drawable.emoji_156);
		emojiMap.put("[烧香拜佛]", R.drawable.emoji_157);
		emojiMap.put("[晚安]", R.drawable.emoji_159);
		
		// The blank line before this group only separates entries in the source. All groups go
		// into the same map, and the key alone decides which drawable a token returns.
		emojiMap.put("[强]", R.drawable.emoji_34);
		emojiMap.put("[弱]", R.drawable.emoji_35);
		emojiMap.put("[OK]", R.drawable.emoji_36);
		emojiMap.put("[拳头]", R.drawable.emoji_37);
		emojiMap.put("[胜利]", R.drawable.emoji_38);
		emojiMap.put("[鼓掌]", R.drawable.emoji_39);
		emojiMap.put("[握手]", R.drawable.emoji_167);
		emojiMap.put("[发怒]", R.drawable.emoji_40);
		emojiMap.put("[骷髅]", R.drawable.emoji_41);
		emojiMap.put("[便便]", R.drawable.emoji_42);
		emojiMap.put("[火]", R.drawable.emoji_43);
		emojiMap.put("[溜]", R.drawable.emoji_44);
		emojiMap.put("[爱心]", R.drawable.emoji_45);
		emojiMap.put("[心碎]", R.drawable.emoji_46);
		emojiMap.put("[钟情]", R.drawable.emoji_47);
		emojiMap.put("[唇]", R.drawable.emoji_48);
		emojiMap.put("[戒指]", R.drawable.emoji_49);
		emojiMap.put("[钻石]", R.drawable.emoji_50);
		
		// This group follows the same rules: an exact bracketed key and an explicit drawable id.
		// Numbering continues from emoji_51, but gaps elsewhere mean the suffix is not a count of
		// the entries.
		emojiMap.put("[太阳]", R.drawable.emoji_51);
		emojiMap.put("[有时晴]", R.drawable.emoji_52);
		emojiMap.put("[多云]", R.drawable.emoji_53);
		emojiMap.put("[雷]", R.drawable.emoji_54);
		emojiMap.put("[雨]", R.drawable.emoji_55);
		emojiMap.put("[雪花]", R.drawable.emoji_56);
		emojiMap.put("[爱人]", R.drawable.emoji_57);
		emojiMap.put("[帽子]", R.drawable.emoji_58);
		emojiMap.put("[皇冠]", R.drawable.emoji_59);
		emojiMap.put("[篮球]", R.drawable.emoji_60);
		emojiMap.put("[足球]", R.drawable.emoji_61);
		emojiMap.put("[垒球]", R.drawable.emoji_62);
		emojiMap.put("[网球]", R.drawable.emoji_63);
		emojiMap.put("[台球]", R.drawable.emoji_64);
		emojiMap.put("[咖啡]", R.drawable.emoji_65);
		emojiMap.put("[啤酒]", R.drawable.emoji_66);
		emojiMap.put("[干杯]", R.drawable.emoji_67);
		emojiMap.put("[柠檬汁]", R.drawable.emoji_68);
		emojiMap.put("[餐具]", R.drawable.emoji_69);
		emojiMap.put("[汉堡]", R.drawable.emoji_70);
		emojiMap.put("[鸡腿]", R.drawable.emoji_71);
		emojiMap.put("[面条]", R.drawable.emoji_72);
		emojiMap.put("[冰淇淋]", R.drawable.emoji_73);
		emojiMap.put("[沙冰]", R.drawable.emoji_74);
		emojiMap.put("[生日蛋糕]", R.drawable.emoji_75);
		emojiMap.put("[蛋糕]", R.drawable.emoji_76);
		emojiMap.put("[糖果]", R.drawable.emoji_77);
		emojiMap.put("[葡萄]", R.drawable.emoji_78);
		emojiMap.put("[西瓜]", R.drawable.emoji_79);
		emojiMap.put("[光碟]", R.drawable.emoji_80);
		emojiMap.put("[手机]", R.drawable.emoji_81);
		emojiMap.put("[电话]", R.drawable.emoji_82);
		emojiMap.put("[电视]", R.drawable.emoji_83);
		emojiMap.put("[声音开启]", R.drawable.emoji_84);
		emojiMap.put("[声音关闭]", R.drawable.emoji_85);
		emojiMap.put("[铃铛]", R.drawable.emoji_86);
		emojiMap.put("[锁头]", R.drawable.emoji_87);
		emojiMap.put("[放大镜]", R.drawable.emoji_88);
		emojiMap.put("[灯泡]", R.drawable.emoji_89);
		emojiMap.put("[锤头]", R.drawable.emoji_90);
		emojiMap.put("[烟]", R.drawable.emoji_91);
		emojiMap.put("[炸弹]", R.drawable.emoji_92);
		emojiMap.put("[枪]", R.drawable.emoji_93);
		emojiMap.put("[刀]", R.drawable.emoji_94);
		emojiMap.put("[药]", R.drawable.emoji_95);
		emojiMap.put("[打针]", R.drawable.emoji_96);
		emojiMap.put("[钱袋]", R.drawable.emoji_97);
		emojiMap.put("[钞票]", R.drawable.emoji_98);
		emojiMap.put("[银行卡]", R.drawable.emoji_99);
		emojiMap.put("[手柄]", R.drawable.emoji_100);
		emojiMap.put("[麻将]", R.drawable.emoji_101);
		emojiMap.put("[调色板]", R.drawable.emoji_102);
		emojiMap.put("[电影]", R.drawable.emoji_103);
		emojiMap.put("[麦克风]", R.drawable.emoji_104);
		emojiMap.put("[耳机]", R.drawable.emoji_105);
		emojiMap.put("[音乐]", R.drawable.emoji_106);
		emojiMap.put("[吉他]", R.drawable.emoji_107);
		emojiMap.put("[火箭]", R.drawable.emoji_108);
		emojiMap.put("[飞机]", R.drawable.emoji_109);
		emojiMap.put("[火车]", R.drawable.emoji_110);
		emojiMap.put("[公交]", R.drawable.emoji_111);
		emojiMap.put("[轿车]", R.drawable.emoji_112);
		emojiMap.put("[出租车]", R.drawable.emoji_113);
		emojiMap.put("[警车]", R.drawable.emoji_114);
		emojiMap.put("[自行车]", R.drawable.emoji_115);
	}
	
	// Returns -1 when the key has no emoji drawable.
	public static int getEmojiResId(String key) {
		// A token without brackets, an unknown token, or a null key all make HashMap.get return
		// null. For example, "大笑" returns null here, while "[大笑]" finds an entry.
		Integer res =  emojiMap.get(key);
		// Replaces a missing entry with -1, so callers must test for -1 before using the result as
		// a drawable id.
		if (res == null)
			res =  -1;
		
		// Auto-unboxing turns the Integer into an int. This is safe from a NullPointerException
		// because the null case was replaced just above.
		return res;
	}
}
