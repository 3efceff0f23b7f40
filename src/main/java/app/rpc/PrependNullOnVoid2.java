package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid2 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid2(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // With nothing returned, null still takes index 0, so [a, b] becomes [null, a, b] in the
        // reply.
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
