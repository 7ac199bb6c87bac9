package com.welreren.prison.util;

import com.welreren.prison.dto.prison.DRelation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 与远方亲人的关系：关系类型及其下的具体关系
 */
public class RelationUtil {

    public static List<DRelation> LIST = new ArrayList<>();

    static {
        LIST.add(new DRelation("配偶", Arrays.asList("丈夫", "妻子")));
        LIST.add(new DRelation("父母", Arrays.asList("父亲", "母亲")));
        LIST.add(new DRelation("子女", Arrays.asList("儿子", "女儿")));
        LIST.add(new DRelation("兄弟姐妹", Arrays.asList("哥哥", "弟弟", "姐姐", "妹妹")));
        LIST.add(new DRelation("祖父母、外祖父母", Arrays.asList("祖父", "祖母", "外祖父", "外祖母")));
        LIST.add(new DRelation("孙子女、外孙子女", Arrays.asList("孙子", "孙女", "外孙子", "外孙女")));
        LIST.add(new DRelation("其他亲属", Arrays.asList("其他亲属", "监护人")));
    }
}
