import javax.microedition.lcdui.Font;

/**
 * languageCodes holds seven entries in the same language order as every per-language array in
 * LocalText.
 */
public final class GameConfig
{
	// configuration - resource base path and level speeds
	static String basePath = "/res/";
	/**
	 * The meters' step per tick for each difficulty entry, Advanced first. Its length is the
	 * number of entries.
	 */
	static final int levelSpeeds[] = { 3, 2 };

	// default font
	static final Font defaultFont = BowlingCanvas.fontLarge;

	// language codes
	static final String languageCodes[] =
	{
		"zh-CN",	// chinese (simple)
		"zh-TW",	// chinese (traditional)
		"en-US",	// english
		"es-ES",	// spanish
		"el-EL",	// greek
		"ru-RU",	// russian
		"uk-UA"		// ukrainian
	};
}
