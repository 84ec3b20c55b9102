package app.welmerel.cgpsc;

/** The quiz article that a notification opens: the same web page screen, with the same extras. */
public class ArticleActivity extends SubActivity {
}
