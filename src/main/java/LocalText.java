/**
 * Every array here is indexed by language, in the order of GameConfig.languageCodes. Adding or
 * moving a language means editing each array and wordWrap together, or texts shift to the
 * wrong language.
 */
public final class LocalText
{
	// languages that wrap at spaces
	static final boolean wordWrap[] =
	{
		false,	// chinese (simple)
		false,	// chinese (traditional)
		true, 	// english
		true,	// spanish
		true,	// greek
		true,	// russian
		true	// ukrainian
	};

	// text items
	static final String helpTexts[] =
	{
		// chinese (simple)
		"保龄球是一项具有深远历史的绅士运动，起源于十八世纪英国乡村。传说阿瑟王跟这项运动的起源没有任何关系，但是无论如何，保龄球是一种简单又需要极大技巧的运动，希望大家多多参与。" +
		"\n操作说明: " +
		"\n左右键: 选择球的磅数" +
		"\n确认键: 确认投球角度, 旋转方式与投球力道" +
		"\n左软键: 看当前分数 " +
		"\n右软键: 离开",

		// chinese (traditional)
		"保齡球是一項具有深遠歷史的紳士運動，起源於十八世紀英國鄉村。傳說亞瑟王跟這項運動的起源沒有任何關係，但是無論如何，保齡球是一種簡單又需要極大技巧的運動，希望大家多多參與。" +
		"\n操作說明: " +
		"\n左右鍵: 選擇球的磅數" +
		"\n確認鍵: 確認投球角度, 旋轉方式與投球力道" +
		"\n左軟鍵: 看當前分數 " +
		"\n右軟鍵: 離開",

		// english
		"Bowling is a game in which players attempt to score points by rolling a ball along a surface to knock down objects called pins. There are many forms of bowling, and the earliest known form has been dated back to ancient Egypt. This game uses best known form today, the American game of Ten-pin bowling." +
		"\n\nControls:" +
		"\nLeft/Right[4/6] Keys: Ball's Weight" +
		"\n\nEnter[5]: Confirm the angle, spin, and power selection" +
		"\n\nLeft Soft Key: Check the current score " +
		"\n\nRight Soft Key: Exit",

		// spanish
		"En los bolos, los jugadores intentan ganar puntos haciendo rodar una bola por una superficie para derribar unos objetos denominados bolos. Existen muchas formas de jugar, y la más antigua conocida se remonta al antiguo Egipto. Este juego utiliza la mejor forma conocida actualmente, el juego americano con diez bolos." +
		"\n\nControles:" +
		"\nIzquierda/Derecha[4/6] Teclas: Peso de la bola" +
		"\n\nIntro[5]: Confirmar selección de ángulo, bolo y fuerza" +
		"\n\nTecla pant. izquierda: Comprobar puntuación actual" +
		"\n\nTecla pant. derecha: Salir",

		// greek
		"Το μπόουλινγκ είναι ένα παιχνίδι όπου οι παίκτες επιχειρούν να επιτύχουν πόντους ρίχνοντας μία μπάλα κατά μήκος μίας επιφάνειας, για να ρίξουν κάτω αντικείμενα που λέγονται κορίνες. Υπάρχουν διάφοροι τύποι μπόουλινγκ και ο παλαιότερος γνωστός ανάγεται στην αρχαία Αίγυπτο. Το παιχνίδι αυτό χρησιμοποιεί την καλύτερη γνωστή μορφή σήμερα, το αμερικανικό μπόουλινγκ με δέκα κορίνες. " +
		"\n\nXειρισμός:" +
		"\nΑριστερά/Δεξιά[4/6] Πλήκτρα: Βάρος μπάλας" +
		"\n\nEnter[5]: Επιβεβαίωση γωνίας, φάλτσα και επιλογή δύναμης" +
		"\n\nΑριστερό πλήκτρο οθόνης: Έλεγχος τρέχοντος σκορ " +
		"\n\nΔεξί πλήκτρο οθόνης: Έξοδος",

		// russian
		"Боулинг — это игра, в которой игроки набирают очки, сбивая шарами кегли. Есть много видов боулинга. В самую раннюю его форму играли еще в Древнем Египте. В этой игре представлен американский вариант боулинга с 10 кеглями." +
		"\n\nУправление:" +
		"\nВлево/Вправо" +
		"\n[4/6]: Вес шара" +
		"\n\nВвод[5]:" +
		"\nПодтверждение угла, вращения и силы удара" +
		"\nЛевая дисплейная клавиша: Проверка текущего счета" +
		"\n\nПравая дисплейная клавиша: Выход",

		// ukrainian
		"Боулінг - це гра, в якій гравець намагається заробити очки, коли катить шар по поверхні з метою збити об'єкти, що називаються кеглями. Існує багато видів боулінга; найперший відомий вид датується часом існування стародавнього Єгипту. У цій грі використовується найкращий відомий сьогодні вид боулінга - американський, з 10 кеглями. " +
		"\n\nУправління:" +
		"\nЛіворуч/Праворуч[4/6] Клавіші: Вага шара" +
		"\n\nВвід[5]: Підтвердити вибір кута, підкручування та сили" +
		"\n\nЛіва програмна клавіша: Перевірити поточний рахунок " +
		"\n\nПрава програмна клавіша: Вихід"
	};

	static
	{
		// title labels, not kept
		String titleTexts[] =
		{
			"主画面",
			"主畫面",
			"Title",
			"Título",
			"Τίτλος",
			"Название",
			"Початок"
		};
	}

	/**
	 * Each label ends with its own colon, so a value shown after it needs no separator from the
	 * caller.
	 */
	static final String difficultyLabels[] =
	{
		"难度:",	// chinese (simple)
		"難度:",	// chinese (traditional)
		"Difficulty:",	// english
		"Dificultad:",	// spanish
		"Δυσκολία:",	// greek
		"Сложн.:",	// russian
		"Складність:"	// ukrainian
	};

	/**
	 * Index order must match modeNames and the other arrays. The Russian entry is shortened, while
	 * the other languages use full words.
	 */
	static final String levelNames[] =
	{
		// chinese (simple)
		"进阶",
		// chinese (traditional)
		"進階",
		// english
		"Advanced",
		// spanish
		"Avanzada",
		// greek
		"Προχωρημένο",
		// russian
		"Труд.",	// complicated
		// ukrainian
		"Велика"	// advanced
	};

	/**
	 * Both Chinese entries are the same string, but each still needs its own slot to keep the
	 * indices aligned.
	 */
	static final String modeNames[] =
	{
		// chinese (simple)
		"普通",
		// chinese (traditional)
		"普通",
		// english
		"Standard",
		// spanish
		"Estándar",
		// greek
		"Τυπικό",
		// russian
		"Стандарт.",	// standard
		// ukrainian
		"Стандартна"	// standard
	};

	/**
	 * The Chinese slots hold the English text. Those languages wrap by character in wordWrap, and
	 * their slots keep later indices in place.
	 */
	static final String loadingTexts[] =
	{
		// chinese (simple)
		"Loading...",
		// chinese (traditional)
		"Loading...",
		// english
		"Loading...",
		// spanish
		"Cargando…",
		// greek
		"Φόρτωση...",
		// russian
		"Загрузка…",
		// ukrainian
		"Завантаження..."
	};

	/**
	 * The Chinese slots repeat the English label for the same reason. The other languages use
	 * shorter or reworded forms rather than a direct translation.
	 */
	static final String highScoreLabels[] =
	{
		// chinese (simple)
		"HIGH SCORE",
		// chinese (traditional)
		"HIGH SCORE",
		// english
		"HIGH SCORE",
		// spanish
		"Max. Puntuac.",
		// greek
		"Βαθμολογία",
		// russian
		"Рекорды",
		// ukrainian
		"Рекорд"
	};
}
