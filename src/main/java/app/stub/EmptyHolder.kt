package app.stub

/**
 * 空占位类
 */
class EmptyHolder {
}
