package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid9 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid9(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // Null is prepended because success has no value, so [a] becomes [null, a] before the
        // reply is sent.
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
