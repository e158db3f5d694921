package app.classroom.ui;

/**
 * 占位符
 */
public class EmptyPlaceholder {
}
