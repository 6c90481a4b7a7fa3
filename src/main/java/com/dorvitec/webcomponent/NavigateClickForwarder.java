package com.dorvitec.webcomponent;

import android.view.View;

import com.nip.j.ClickAspect;
import com.yz.fortune.runner.StringFog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class NavigateClickForwarder implements View.OnClickListener {
    private static JoinPoint.StaticPart joinPoint = null;
    final BaseActivity activity;

    NavigateClickForwarder(BaseActivity activity) {
        this.activity = activity;
    }

    private static void preClinit() {
        //组织Join point连接点，这是一个对象，下面Factory.makeJP方法的第一个参数。
        Factory factory = new Factory(StringFog.decrypt(""), NavigateClickForwarder.class);
        joinPoint = factory.makeSJP(StringFog.decrypt(""),
                //makeMethodSig返回一个Signature对象，就是调用onClick执行时的当前方法（this）
                factory.makeMethodSig(StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""),
                        StringFog.decrypt(""), "", StringFog.decrypt("")), 44);
    }

    final static void onClick_aroundBody0(NavigateClickForwarder forwarder, View v, JoinPoint jp) {
        if (forwarder.activity.navigateClickListener != null)
            forwarder.activity.navigateClickListener.onClick(v);
    }

    @Override
    public void onClick(View v) {
        //makeJP：根据joinPoint和所绑定的对象，返回一个JoinPoint，这个对象就是对原方法的抽象。
        JoinPoint jp = Factory.makeJP(joinPoint, this, this, v);
        //aspectViewOnClick方法是ClickAspect类的处理接口
        ClickAspect.aspectOf().aspectViewOnClick(new NavigateClickForwarder$AjcClosure1(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648));
    }

    static {
        preClinit();
    }
}
