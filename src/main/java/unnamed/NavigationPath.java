/*
 * Keeps one process-wide trail of UI ids as a linked chain of nodes hanging from a sentinel root,
 * guarded by a single lock. Ids whose low 16 bits are zero become container nodes and all others
 * become child nodes. append2, alter and the remove methods extend or cut the chain at current,
 * its tail, and getPath renders the ids after root as a comma-separated list, cached until the
 * next change. markBackward makes only the next append rewind to a matching container, and reset
 * must run before the chain is used, since root and current start null.
 */
package unnamed;

public class NavigationPath {

    /**
     * Sentinel head created by reset with id 0x10000; its id is left out of getPath, and every
     * upward walk stops on reaching it.
     */
    private static Node root;

    /**
     * Tail of the chain: new nodes link after it, and every cut moves it back to the node that
     * becomes the chain's end.
     */
    private static Node current;

    /**
     * Comma-separated record of each id pushed by pushNode since reset; cuts and alter
     * replacements do not shorten or update it.
     */
    private static StringBuilder idTrail;

    /**
     * Memo of buildPath; each mutation sets it to null so the next getPath rebuilds it.
     */
    private static String cachedPath;

    /**
     * Set by markBackward and cleared by the next appendInternal, whatever id that call receives.
     */
    private static boolean backwardPending;

    /**
     * Every mutator synchronizes here; alter calls append2 while holding it, which works because
     * Java monitors are reentrant.
     */
    private static final Object lock = new Object();

    /**
     * Flush all state without save anything if you need.<br />
     */
    public static void reset() {
        synchronized (lock) {
            // Replacing root detaches the whole old chain at once, so no node needs unlinking.
            root = new ExtendedBase(null, 0x10000);
            current = root;

            if (idTrail == null) {
                idTrail = new StringBuilder();
            } else {
                idTrail.delete(0, idTrail.length());
            }
            cachedPath = null;
            backwardPending = false;

            Logger.info("path-> " + buildPath());
        }
    }

    /**
     * The caller of this method MUST handle <code>&quot;&quot;</code> .
     */
    public static String getPath() {
        synchronized (lock) {
            // Only null means stale; an empty string is a valid cached result for a chain holding
            // just the root.
            if (cachedPath == null) {
                cachedPath = buildPath();
            }
            return cachedPath;
        }
    }

    /**
     * Called with the lock held; it follows next links from the node after root to the end. Root,
     * then 0x100000, then 0x100001 yields "1048576,1048577", since the ids append in decimal.
     */
    private static String buildPath() {
        String path;
        Node n = root.getNext();
        if (n == null) {
            // don't want to return <code>null</code>
            path = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(n.getId());
            while ((n = n.getNext()) != null) {
                sb.append(',').append(n.getId());
            }
            path = sb.toString();
        }
        return path;
    }

    /**
     * Public append entry point; passing true lets pushNode collapse consecutive child nodes so
     * only the newest one follows its container.
     */
    public static void append2(int UiId) {
        appendInternal(UiId, true);
    }

    /**
     * Id 0 is ignored in both modes. In backward mode a container id rewinds the chain instead of
     * adding a node, while a child id is pushed as usual; either way backward mode ends with this
     * call.
     */
    private static void appendInternal(int id, boolean noDouble) {
        synchronized (lock) {
            if (backwardPending) {
                if (id == 0x0) {
                    Logger.warn("path-> Backward append " + describeId(id)
                            + " ignored.");
                } else if (isContainerId(id)) {
                    // m trails as the cut point: it starts at current and, each time a
                    // non-matching container is passed, becomes that container's parent. For root,
                    // A, a1, B, b1 with A and B containers, backward-appending A passes b1, sets m
                    // to a1 at B, then matches A and cuts after a1, leaving root, A, a1 with
                    // current at a1. If the first container met matches, m is still current and
                    // nothing is dropped; if none matches, the chain is untouched and no node is
                    // added.
                    Node n = current;
                    Node m = current;
                    while (n != root) {
                        if (n instanceof ExtendedBase) {
                            if (n.getId() == id) {
                                m.setNext(null);
                                current = m;
                                cachedPath = null;
                                break;
                            } else {
                                m = n.getParent();
                            }
                        }
                        n = n.getParent();
                    }

                    Logger.info("path-> Backward append " + describeId(id));
                    Logger.verbose("path-> " + describePath(getPath()));
                } else {
                    pushNode(createNode(id), noDouble);

                    Logger.info("path-> Backward append " + describeId(id));
                    Logger.verbose("path-> " + describePath(getPath()));
                }
                backwardPending = false;
            } else {
                if (id == 0x0) {
                    Logger.warn("path-> Append " + describeId(id) + " ignored.");
                } else {
                    pushNode(createNode(id), noDouble);

                    Logger.info("path-> Append " + describeId(id));
                    Logger.verbose("path-> " + describePath(getPath()));
                }
            }
        }
    }

    private static boolean isContainerId(int id) {
        // True only when the low 16 bits are zero, because ORing in the high half gives exactly
        // 0xffff0000 only then. 0x310000 qualifies and 0x310001 does not; 0 and the root id
        // 0x10000 also qualify.
        return (id | 0xffff0000) == 0xffff0000;
    }

    /**
     * Container ids get ExtendedBase nodes and the rest get ChildNode nodes; the node starts
     * unlinked, and its level comes from categoryOf.
     */
    private static Node createNode(int id) {
        Node p;
        if (isContainerId(id)) {
            p = new ExtendedBase(null, id);
        } else {
            p = new ChildNode(null, id);
        }

        p.setLevel(categoryOf(id));

        return p;
    }

    private static int categoryOf(int id) {
        // Returns 1 for the eight listed ids and -1 for anything else, including 0; alter uses
        // this value to find a node of the same category to replace.
        switch (id) {
            case 0x100000:
            case 0x300000:
            case 0x400000:
            case 0x500000:
            case 0x600000:
            case 0x700000:
            case 0x810000:
            case 0x200000:
                return 1;
        }
        return -1;
    }

    /**
     * Called with the lock held. A child pushed after a child, with removeToLast set, first trims
     * the chain back to the nearest container below root, so root, A, a1 followed by a2 becomes
     * root, A, a2. If there is no such container, nothing is trimmed and a2 lands after a1. A
     * container whose id equals the nearest container at or above current, root included, is
     * dropped with no change.
     */
    private static void pushNode(Node p, boolean removeToLast) {
        if (p instanceof ChildNode) {
            if (current instanceof ChildNode && removeToLast) {
                // Remove to LAST container node
                removeToLastContainer();
            } // ELSE be ignored
        } else if (p instanceof ExtendedBase) { // So it's ExtendedBase
            // Try to fetch containing the same container node
            Node n = current;
            while (n != root) {
                if (n instanceof ExtendedBase) {
                    break;
                } else {
                    n = n.getParent();
                }
            }

            // REDUNDANT if the id contains the same container node.
            if (n.getId() == p.getId()) {
                return;
            }
        }

        // Reached only when the node is kept: it is linked after the tail, becomes the tail, has
        // its id recorded in the trail, and the cached path is invalidated.
        current.setNext(p);
        current = p;

        // The comma goes before every id except the first one since reset.
        if (idTrail.length() != 0) {
            idTrail.append(',');
        }
        idTrail.append(p.getId());

        cachedPath = null;
    }

    /**
     * Remove to last container node.<br/>
     * The caller MUST check the state of the result and comfirm whether you need to perform popping.<br/>
     * 
     * @return <code>true</code> if a container node was found, otherwise <code>false</code>.
     */
    public static boolean removeToLastContainer() {
        // Looks upward from current, current included, for the nearest container other than root.
        // If one is found, everything after it is cut and it becomes the tail, so a chain already
        // ending in a container stays as it is. If none is found, the chain is unchanged and false
        // is returned.
        synchronized (lock) {
            Node n = current;
            while (root != n) {
                if (n instanceof ExtendedBase) {
                    break;
                } else {
                    n = n.getParent();
                }
            }

            if (root != n) {
                n.setNext(null);
                current = n;
                cachedPath = null;

                Logger.info("path-> RemoveToLastPathUiNode!");
                Logger.verbose("path-> " + describePath(getPath()));

                return true;
            } else {
                Logger.info("path-> [X] RemoveToLastPathUiNode");
                Logger.verbose("path-> " + describePath(getPath()));

                return false;
            }
        }
    }

    /**
     * Only sets the flag; it takes effect in the next appendInternal, reached through append2 or
     * alter's fallback.
     */
    public static void markBackward() {
        synchronized (lock) {
            backwardPending = true;
        }
    }

    /**
     * Searches from the first node after root toward the tail, so the earliest node with the
     * target id wins. With contain true, the match and everything after it are removed and its
     * parent becomes the tail; with false, the match stays as the new tail. Target 0 and an absent
     * target leave the chain untouched and return false.
     */
    public static boolean removeForward(int target, boolean contain) {
        synchronized (lock) {
            if (target != 0) {
                Node n = root.getNext();
                while (n != null) {
                    if (n.getId() == target) {
                        if (contain) {
                            Node m = n.getParent();
                            m.setNext(null);
                            current = m;
                        } else {
                            n.setNext(null);
                            current = n;
                        }
                        cachedPath = null;

                        Logger.info("path-> "
                                + (contain ? "Remove forward from ["
                                        : "Remove forward from (")
                                + describeId(target));
                        Logger.verbose("path-> " + describePath(getPath()));

                        return true;
                    } else {
                        n = n.getNext();
                    }
                }

                Logger.info("path-> "
                        + (contain ? "[X] Remove forward from ["
                                : "[X] Remove forward from (")
                        + describeId(target));
                Logger.verbose("path-> " + describePath(getPath()));

                return false;
            } else {
                Logger.warn("path-> "
                        + (contain ? "Remove forward from [" : "Remove forward from (")
                        + describeId(target) + " ignored.");

                return false;
            }
        }
    }

    /**
     * Makes the same cuts as removeForward, but the search starts at current and climbs toward
     * root, so the latest occurrence of the target wins; root itself is never matched.
     */
    public static boolean removeBackward(int target, boolean contain) {
        synchronized (lock) {
            if (target != 0) {
                Node n = current;
                while (root != n) {
                    if (n.getId() == target) {
                        if (contain) {
                            Node m = n.getParent();
                            m.setNext(null);
                            current = m;
                        } else {
                            n.setNext(null);
                            current = n;
                        }
                        cachedPath = null;

                        Logger.info("path-> "
                                + (contain ? "Remove backward to ["
                                        : "Remove backward to (")
                                + describeId(target));
                        Logger.verbose("path-> " + describePath(getPath()));

                        return true;
                    } else {
                        n = n.getParent();
                    }
                }

                Logger.info("path-> "
                        + (contain ? "[X] Remove backward to ["
                                : "[X] Remove backward to (")
                        + describeId(target));
                Logger.verbose("path-> " + describePath(getPath()));

                return false;
            } else {
                Logger.warn("path-> "
                        + (contain ? "Remove backward to [" : "Remove backward to (")
                        + describeId(target) + " ignored.");

                return false;
            }
        }
    }

    /**
     * Attempt to alter the UiId event.
     * 
     * @return <code>false</code> if the alternation was ignored, otherwise <code>true</code>.
     */
    public static boolean alter(int event) {
        // An event with category -1 is simply appended. Otherwise the chain is searched upward
        // from current for the nearest node of the same category, and if none exists the event is
        // appended too. The category is computed before taking the lock because categoryOf reads
        // no shared state.
        int cate = categoryOf(event);

        synchronized (lock) {
            if (-1 != cate) {
                Node n = current;
                while (root != n) {
                    if (categoryOf(n.getId()) == cate) {
                        // m, the parent of the matched node, is where replacement happens: if
                        // m.findAndSelect rejects the event, a new node for it is linked after m,
                        // discarding the match and everything after it. For example, root,
                        // 0x300000, 0x300001 altered with 0x400000 matches 0x300000 (both category
                        // 1), takes root as m and, on rejection, leaves root, 0x400000.
                        Node m = n.getParent();

                        if (!m.findAndSelect(Integer.valueOf(event))) {
                            if (event == 0x0) {
                                m.setNext(null);
                                current = m;
                                cachedPath = null;

                                Logger.warn("path-> Alter " + describeId(event)
                                        + " ignored.");
                                Logger.verbose("path-> " + describePath(getPath()));

                                return false;
                            } else {
                                // The node is linked directly rather than through pushNode, so no
                                // container deduplication or trail update takes place.
                                current = createNode(event);
                                m.setNext(current);
                            }
                        } else {
                            // On acceptance the chain is kept, and current moves from m out to its
                            // last node.
                            current = m;
                            while (current.getNext() != null) {
                                current = current.getNext();
                            }
                        }

                        cachedPath = null;

                        Logger.info("path-> " + "Alter " + describeId(event));
                        Logger.verbose("path-> " + describePath(getPath()));

                        return true;
                    } else {
                        n = n.getParent();
                    }
                }

                // ELSE the appending operation was done, please continue ....
                Logger.info("path-> " + "[?] Alter " + describeId(event));
                // No node of the same category is on the chain; append2 runs with this lock still
                // held and consumes any pending backward mark.
                append2(event);
                return true;
            } else {
                // Ids outside the category table take the normal append path, and alter returns
                // true whatever append2 does with them, id 0 included.
                append2(event);
                return true;
            }
        }
    }

    /**
     * Each nonempty piece of a getPath string is parsed and written as its label, the raw id in
     * parentheses and a comma, trailing comma included, so "1048576" becomes the 0x100000 label
     * followed by "(1048576),". A piece that fails to parse, or a null argument, ends the loop and
     * is logged, and whatever was built so far is returned; for null that is "".
     */
    public static String describePath(String uiIdTrail) {
        StringBuilder path = new StringBuilder();
        try {
            String ids[] = uiIdTrail.split(",");
            for (String id : ids) {
                if (StringUtils.isEmpty(id)) {
                    continue;
                }
                path.append(describeId(Integer.parseInt(id)) + "(" + id + ")").append(
                        ",");
            }
        } catch (Exception e) {
            Logger.verboseException(e);
        }
        return path.toString();
    }

    /**
     * 0 maps to "X" and the root id 0x10000 to "?", so both show up readably in logged paths.
     */
    public static String describeId(int id) {
        String ret = null;

        switch (id) {
            case 0x0:
                ret = "X";
                break;
            case 0x10000:
                ret = "?";
                break;

            // Container ids, with low 16 bits zero, are listed next to the child ids sharing their
            // upper bits; within this class the labels feed only log messages.
            case 0x100000:
                ret = "首页";
                break;
            case 0x100001:
                ret = "点击首页列表";
                break;
            case 0x100002:
                ret = "点击首页下载";
                break;
            case 0x100003:
                ret = "点击首页更新";
                break;
            case 0x100004:
                ret = "点击首页重试";
                break;
            case 0x100006:
                ret = "点击轮播图";
                break;
            case 0x100007:
                ret = "点击外部请求";
                break;
            case 0x200000:
                ret = "专题";
                break;
            case 0x200001:
                ret = "点击专题列表";
                break;
            case 0x200002:
                ret = "点击专题列表失败刷新";
                break;
            case 0x210000:
                ret = "专题详情";
                break;
            case 0x210001:
                ret = "点击专题详情列表";
                break;
            case 0x210002:
                ret = "点击专题详情列表下载";
                break;
            case 0x210003:
                ret = "点击专题详情列表更新";
                break;
            case 0x210004:
                ret = "点击专题详情列表重试";
                break;
            case 0x210005:
                ret = "点击专题详情失败刷新";
                break;


            case 0x300000:
                ret = "应用";
                break;
            case 0x300001:
                ret = "点击应用分类列表";
                break;
            case 0x300005:
                ret = "点击应用分类失败刷新";
                break;
            case 0x310000:
                ret = "应用类别详情";
                break;
            case 0x310001:
                ret = "点击应用最热";
                break;
            case 0x310002:
                ret = "点击应用最新";
                break;
            case 0x320000:
                ret = "应用分类最热";
                break;
            case 0x320001:
                ret = "点击应用最热列表";
                break;
            case 0x320002:
                ret = "点击应用最热下载";
                break;
            case 0x320003:
                ret = "点击应用最热更新";
                break;
            case 0x320004:
                ret = "点击应用最热重试";
                break;
            case 0x320005:
                ret = "点击应用最热失败刷新";
                break;
            case 0x330000:
                ret = "应用分类最新";
                break;
            case 0x330001:
                ret = "点击应用最新列表";
                break;
            case 0x330002:
                ret = "点击应用最新下载";
                break;
            case 0x330003:
                ret = "点击应用最新更新";
                break;
            case 0x330004:
                ret = "点击应用最新重试";
                break;
            case 0x330005:
                ret = "点击应用最新失败刷新";
                break;

            case 0x400000:
                ret = "游戏";
                break;
            case 0x400001:
                ret = "点击游戏分类列表";
                break;
            case 0x400005:
                ret = "点击游戏分类失败刷新";
                break;
            case 0x410000:
                ret = "游戏类别详情";
                break;
            case 0x410001:
                ret = "点击游戏最热";
                break;
            case 0x410002:
                ret = "点击游戏最新";
                break;
            case 0x420000:
                ret = "游戏分类最热";
                break;
            case 0x420001:
                ret = "点击游戏最热列表";
                break;
            case 0x420002:
                ret = "点击游戏最热下载";
                break;
            case 0x420003:
                ret = "点击游戏最热更新";
                break;
            case 0x420004:
                ret = "点击游戏最热重试";
                break;
            case 0x420005:
                ret = "点击游戏最热失败刷新";
                break;
            case 0x430000:
                ret = "游戏分类最新";
                break;
            case 0x430001:
                ret = "点击游戏最新列表";
                break;
            case 0x430002:
                ret = "点击游戏最新下载";
                break;
            case 0x430003:
                ret = "点击游戏最新更新";
                break;
            case 0x430004:
                ret = "点击游戏最新重试";
                break;
            case 0x430005:
                ret = "点击游戏最新失败重试";
                break;

            case 0x500000:
                ret = "排行";
                break;
            case 0x500001:
                ret = "点击日排行";
                break;
            case 0x500002:
                ret = "点击周排行";
                break;
            case 0x500003:
                ret = "点击月排行";
                break;
            case 0x510000:
                ret = "日排行";
                break;
            case 0x510001:
                ret = "点击日排行列表";
                break;
            case 0x510002:
                ret = "点击日排行下载";
                break;
            case 0x510003:
                ret = "点击日排行更新";
                break;
            case 0x510004:
                ret = "点击日排行重试";
                break;
            case 0x510005:
                ret = "点击日排行失败刷新";
                break;
            case 0x520000:
                ret = "周排行";
                break;
            case 0x520001:
                ret = "点击周排行列表";
                break;
            case 0x520002:
                ret = "点击周排行下载";
                break;
            case 0x520003:
                ret = "点击周排行更新";
                break;
            case 0x520004:
                ret = "点击周排行重试";
                break;
            case 0x520005:
                ret = "点击周排行失败刷新";
                break;
            case 0x530000:
                ret = "月排行";
                break;
            case 0x530001:
                ret = "点击月排行列表";
                break;
            case 0x530002:
                ret = "点击月排行下载";
                break;
            case 0x530003:
                ret = "点击月排行更新";
                break;
            case 0x530004:
                ret = "点击月排行重试";
                break;
            case 0x530005:
                ret = "点击月排行失败刷新";
                break;

            case 0x600000:
                ret = "下载";
                break;
            case 0x600001:
                ret = "点击下载详情";
                break;
            case 0x600004:
                ret = "点击下载重试";
                break;

            case 0x700000:
                ret = "管理";
                break;
            case 0x700001:
                ret = "点击管理更新";
                break;
            case 0x700002:
                ret = "点击管理已安装";
                break;

            case 0x710000:
                ret = "管理可更新TAB";
                break;
            case 0x710001:
                ret = "点击管理更新列表更新";
                break;
            case 0x710002:
                ret = "点击管理可更新详情";
                break;
            case 0x710004:
                ret = "点击全部更新";
                break;
            case 0x710005:
                ret = "点击管理忽略更新详情";
                break;

            case 0x730000:
                ret = "管理已安装TAB";
                break;
            case 0x730001:
                ret = "点击管理已安装详情";
                break;

            case 0x800000:
                ret = "搜索";
                break;
            case 0x800001:
                ret = "点击搜索";
                break;
            case 0x810000:
                ret = "搜索结果";
                break;
            case 0x810001:
                ret = "点击搜索列表";
                break;
            case 0x810002:
                ret = "点击搜索列表下载";
                break;
            case 0x810003:
                ret = "点击搜索列表更新";
                break;
            case 0x810004:
                ret = "点击搜索列表重试";
                break;
            case 0x810005:
                ret = "点击搜索列表失败刷新";
                break;

            case 0x900000:
                ret = "详情";
                break;
            case 0x900001:
                ret = "点击详情TAB";
                break;
            case 0x900002:
                ret = "点击评论TAB";
                break;
            case 0x900003:
                ret = "点击历史TAB";
                break;
            case 0x910000:
                ret = "简介TAB";
                break;
            case 0x910001:
                ret = "点击用户还下载了";
                break;
            case 0x910002:
                ret = "点击相同作者";
                break;
            case 0x910003:
                ret = "点击详情下载";
                break;
            case 0x910004:
                ret = "点击详情更新";
                break;
            case 0x910005:
                ret = "点击详情重试";
                break;
            case 0x920000:
                ret = "评论TAB";
                break;
            case 0x920001:
                ret = "提交评论";
                break;
            case 0x930000:
                ret = "历史TAB";
                break;
            case 0x930001:
                ret = "点击历史下载";
                break;
            case 0x930002:
                ret = "点击历史重试";
                break;

            case 0xC00001:
                ret = "点击登录按钮";
                break;
            case 0xC00002:
                ret = "点击注册按钮";
                break;

            case 0xD00000:
                ret = "市场自更新";
                break;
            // Unknown ids give "UNDEFINED = " plus the decimal value instead of null, so callers
            // can concatenate the result directly.
            default:
                ret = "UNDEFINED = " + id;
                break;
        }

        return ret;
    }

}
