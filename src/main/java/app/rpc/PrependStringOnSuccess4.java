package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependStringOnSuccess4 implements Messages.ValueCallback2<String> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependStringOnSuccess4(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(String str) {
        // The string is prepended at index 0, so the reply's first element is always this result
        // on success.
        this.list.add(0, str);
        this.reply.reply(this.list);
    }
}
