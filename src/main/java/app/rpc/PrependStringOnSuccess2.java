package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependStringOnSuccess2 implements Messages.ValueCallback2<String> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependStringOnSuccess2(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(String str) {
        // Index 0 receives the string, which may be null, and earlier entries move one place right
        // before replying.
        this.list.add(0, str);
        this.reply.reply(this.list);
    }
}
