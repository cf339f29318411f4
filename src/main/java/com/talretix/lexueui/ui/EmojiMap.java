package com.talretix.lexueui.ui;

import com.talretix.lexueui.AppResources;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a bracketed emoji tag, as it appears in message text, to its drawable resource id. Lookups
 * are exact and case-sensitive, so "[ok]" does not match "[OK]".
 */
public class EmojiMap {
	/**
	 * Filled only by the static block below and never written afterwards, so it is read-only after
	 * class load. A repeated key would silently replace the earlier entry.
	 */
	private static Map<String, Integer> emojiMap = new HashMap<>();
	
	static {
		// Each key keeps its surrounding square brackets. The drawable numbers do not follow
		// insertion order; for example, "[汗]" maps to emoji_145. Each entry has to be kept paired
		// by hand.
		emojiMap.put("[大笑]", AppResources.DrawableRes.emoji_00);
		emojiMap.put("[可爱]", AppResources.DrawableRes.emoji_01);
		emojiMap.put("[色]", AppResources.DrawableRes.emoji_02);
		emojiMap.put("[嘘]", AppResources.DrawableRes.emoji_03);
		emojiMap.put("[亲]", AppResources.DrawableRes.emoji_04);
		emojiMap.put("[呆]", AppResources.DrawableRes.emoji_05);
		emojiMap.put("[口水]", AppResources.DrawableRes.emoji_06);
		// This entry sits among the face emojis but uses a drawable from the high-numbered range,
		// just as entries 153 to 159 do.
		emojiMap.put("[汗]", AppResources.DrawableRes.emoji_145);
		emojiMap.put("[呲牙]", AppResources.DrawableRes.emoji_07);
		emojiMap.put("[鬼脸]", AppResources.DrawableRes.emoji_08);
		emojiMap.put("[害羞]", AppResources.DrawableRes.emoji_09);
		emojiMap.put("[偷笑]", AppResources.DrawableRes.emoji_10);
		emojiMap.put("[调皮]", AppResources.DrawableRes.emoji_11);
		emojiMap.put("[可怜]", AppResources.DrawableRes.emoji_12);
		emojiMap.put("[敲]", AppResources.DrawableRes.emoji_13);
		emojiMap.put("[惊讶]", AppResources.DrawableRes.emoji_14);
		emojiMap.put("[流感]", AppResources.DrawableRes.emoji_15);
		emojiMap.put("[委屈]", AppResources.DrawableRes.emoji_16);
		emojiMap.put("[流泪]", AppResources.DrawableRes.emoji_17);
		emojiMap.put("[嚎哭]", AppResources.DrawableRes.emoji_18);
		emojiMap.put("[惊恐]", AppResources.DrawableRes.emoji_19);
		emojiMap.put("[怒]", AppResources.DrawableRes.emoji_20);
		emojiMap.put("[酷]", AppResources.DrawableRes.emoji_21);
		emojiMap.put("[不说]", AppResources.DrawableRes.emoji_22);
		emojiMap.put("[鄙视]", AppResources.DrawableRes.emoji_23);
		emojiMap.put("[阿弥陀佛]", AppResources.DrawableRes.emoji_24);
		emojiMap.put("[奸笑]", AppResources.DrawableRes.emoji_25);
		emojiMap.put("[睡着]", AppResources.DrawableRes.emoji_26);
		emojiMap.put("[口罩]", AppResources.DrawableRes.emoji_27);
		emojiMap.put("[努力]", AppResources.DrawableRes.emoji_28);
		emojiMap.put("[抠鼻孔]", AppResources.DrawableRes.emoji_29);
		emojiMap.put("[疑问]", AppResources.DrawableRes.emoji_30);
		emojiMap.put("[怒骂]", AppResources.DrawableRes.emoji_31);
		emojiMap.put("[晕]", AppResources.DrawableRes.emoji_32);
		emojiMap.put("[呕吐]", AppResources.DrawableRes.emoji_33);
		emojiMap.put("[拜一拜]", AppResources.DrawableRes.emoji_158);
		emojiMap.put("[惊喜]", AppResources.DrawableRes.emoji_153);
		emojiMap.put("[流汗]", AppResources.DrawableRes.emoji_154);
		emojiMap.put("[卖萌]", AppResources.DrawableRes.emoji_155);
		emojiMap.put("[默契眨眼]", AppResources.DrawableRes.emoji_156);
		emojiMap.put("[烧香拜佛]", AppResources.DrawableRes.emoji_157);
		emojiMap.put("[晚安]", AppResources.DrawableRes.emoji_159);
		
		// This is the gesture and symbol group. "[握手]" is the one entry here outside the emoji_34
		// to emoji_50 range.
		emojiMap.put("[强]", AppResources.DrawableRes.emoji_34);
		emojiMap.put("[弱]", AppResources.DrawableRes.emoji_35);
		emojiMap.put("[OK]", AppResources.DrawableRes.emoji_36);
		emojiMap.put("[拳头]", AppResources.DrawableRes.emoji_37);
		emojiMap.put("[胜利]", AppResources.DrawableRes.emoji_38);
		emojiMap.put("[鼓掌]", AppResources.DrawableRes.emoji_39);
		emojiMap.put("[握手]", AppResources.DrawableRes.emoji_167);
		emojiMap.put("[发怒]", AppResources.DrawableRes.emoji_40);
		emojiMap.put("[骷髅]", AppResources.DrawableRes.emoji_41);
		emojiMap.put("[便便]", AppResources.DrawableRes.emoji_42);
		emojiMap.put("[火]", AppResources.DrawableRes.emoji_43);
		emojiMap.put("[溜]", AppResources.DrawableRes.emoji_44);
		emojiMap.put("[爱心]", AppResources.DrawableRes.emoji_45);
		emojiMap.put("[心碎]", AppResources.DrawableRes.emoji_46);
		emojiMap.put("[钟情]", AppResources.DrawableRes.emoji_47);
		emojiMap.put("[唇]", AppResources.DrawableRes.emoji_48);
		emojiMap.put("[戒指]", AppResources.DrawableRes.emoji_49);
		emojiMap.put("[钻石]", AppResources.DrawableRes.emoji_50);
		
		// This is the object, food and transport group, emoji_51 through emoji_115 in order.
		emojiMap.put("[太阳]", AppResources.DrawableRes.emoji_51);
		emojiMap.put("[有时晴]", AppResources.DrawableRes.emoji_52);
		emojiMap.put("[多云]", AppResources.DrawableRes.emoji_53);
		emojiMap.put("[雷]", AppResources.DrawableRes.emoji_54);
		emojiMap.put("[雨]", AppResources.DrawableRes.emoji_55);
		emojiMap.put("[雪花]", AppResources.DrawableRes.emoji_56);
		emojiMap.put("[爱人]", AppResources.DrawableRes.emoji_57);
		emojiMap.put("[帽子]", AppResources.DrawableRes.emoji_58);
		emojiMap.put("[皇冠]", AppResources.DrawableRes.emoji_59);
		emojiMap.put("[篮球]", AppResources.DrawableRes.emoji_60);
		emojiMap.put("[足球]", AppResources.DrawableRes.emoji_61);
		emojiMap.put("[垒球]", AppResources.DrawableRes.emoji_62);
		emojiMap.put("[网球]", AppResources.DrawableRes.emoji_63);
		emojiMap.put("[台球]", AppResources.DrawableRes.emoji_64);
		emojiMap.put("[咖啡]", AppResources.DrawableRes.emoji_65);
		emojiMap.put("[啤酒]", AppResources.DrawableRes.emoji_66);
		emojiMap.put("[干杯]", AppResources.DrawableRes.emoji_67);
		emojiMap.put("[柠檬汁]", AppResources.DrawableRes.emoji_68);
		emojiMap.put("[餐具]", AppResources.DrawableRes.emoji_69);
		emojiMap.put("[汉堡]", AppResources.DrawableRes.emoji_70);
		emojiMap.put("[鸡腿]", AppResources.DrawableRes.emoji_71);
		emojiMap.put("[面条]", AppResources.DrawableRes.emoji_72);
		emojiMap.put("[冰淇淋]", AppResources.DrawableRes.emoji_73);
		emojiMap.put("[沙冰]", AppResources.DrawableRes.emoji_74);
		emojiMap.put("[生日蛋糕]", AppResources.DrawableRes.emoji_75);
		emojiMap.put("[蛋糕]", AppResources.DrawableRes.emoji_76);
		emojiMap.put("[糖果]", AppResources.DrawableRes.emoji_77);
		emojiMap.put("[葡萄]", AppResources.DrawableRes.emoji_78);
		emojiMap.put("[西瓜]", AppResources.DrawableRes.emoji_79);
		emojiMap.put("[光碟]", AppResources.DrawableRes.emoji_80);
		emojiMap.put("[手机]", AppResources.DrawableRes.emoji_81);
		emojiMap.put("[电话]", AppResources.DrawableRes.emoji_82);
		emojiMap.put("[电视]", AppResources.DrawableRes.emoji_83);
		emojiMap.put("[声音开启]", AppResources.DrawableRes.emoji_84);
		emojiMap.put("[声音关闭]", AppResources.DrawableRes.emoji_85);
		emojiMap.put("[铃铛]", AppResources.DrawableRes.emoji_86);
		emojiMap.put("[锁头]", AppResources.DrawableRes.emoji_87);
		emojiMap.put("[放大镜]", AppResources.DrawableRes.emoji_88);
		emojiMap.put("[灯泡]", AppResources.DrawableRes.emoji_89);
		emojiMap.put("[锤头]", AppResources.DrawableRes.emoji_90);
		emojiMap.put("[烟]", AppResources.DrawableRes.emoji_91);
		emojiMap.put("[炸弹]", AppResources.DrawableRes.emoji_92);
		emojiMap.put("[枪]", AppResources.DrawableRes.emoji_93);
		emojiMap.put("[刀]", AppResources.DrawableRes.emoji_94);
		emojiMap.put("[药]", AppResources.DrawableRes.emoji_95);
		emojiMap.put("[打针]", AppResources.DrawableRes.emoji_96);
		emojiMap.put("[钱袋]", AppResources.DrawableRes.emoji_97);
		emojiMap.put("[钞票]", AppResources.DrawableRes.emoji_98);
		emojiMap.put("[银行卡]", AppResources.DrawableRes.emoji_99);
		emojiMap.put("[手柄]", AppResources.DrawableRes.emoji_100);
		emojiMap.put("[麻将]", AppResources.DrawableRes.emoji_101);
		emojiMap.put("[调色板]", AppResources.DrawableRes.emoji_102);
		emojiMap.put("[电影]", AppResources.DrawableRes.emoji_103);
		emojiMap.put("[麦克风]", AppResources.DrawableRes.emoji_104);
		emojiMap.put("[耳机]", AppResources.DrawableRes.emoji_105);
		emojiMap.put("[音乐]", AppResources.DrawableRes.emoji_106);
		emojiMap.put("[吉他]", AppResources.DrawableRes.emoji_107);
		emojiMap.put("[火箭]", AppResources.DrawableRes.emoji_108);
		emojiMap.put("[飞机]", AppResources.DrawableRes.emoji_109);
		emojiMap.put("[火车]", AppResources.DrawableRes.emoji_110);
		emojiMap.put("[公交]", AppResources.DrawableRes.emoji_111);
		emojiMap.put("[轿车]", AppResources.DrawableRes.emoji_112);
		emojiMap.put("[出租车]", AppResources.DrawableRes.emoji_113);
		emojiMap.put("[警车]", AppResources.DrawableRes.emoji_114);
		emojiMap.put("[自行车]", AppResources.DrawableRes.emoji_115);
	}
	
	// Returns -1 when the key has no emoji drawable.
	public static int getEmojiResId(String key) {
		// A null or unknown key yields null from HashMap, which becomes the -1 sentinel below. A
		// caller must check for -1 before using the result as a resource id.
		Integer res =  emojiMap.get(key);
		if (res == null)
			res =  -1;
		
		// Unboxing is safe here because res was replaced with -1 if it was null.
		return res;
	}
}
