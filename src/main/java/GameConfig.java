import javax.microedition.lcdui.Font;

/**
 * languageCodes holds seven entries in the same language order as every per-language array in
 * LocalText.
 */
public final class GameConfig
{
	// resource configuration - base path and sizes
	static String basePath = "/res/";
	/**
	 * If this array is passed to SoundPlayer.initialize, only its length counts there.
	 */
	static final int defaultSizes[] = { 3, 2 };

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
